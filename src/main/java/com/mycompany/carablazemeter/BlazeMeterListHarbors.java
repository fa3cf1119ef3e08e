/*
 * Runs a GET against the BlazeMeter harbors endpoint as a platform Action, filtered by workspace
 * and account with a page limit of 10. execute builds the input list from the annotated fields and
 * sends it with an x-api-key header built from the same inputs. It then copies the raw response
 * body into the Execution Output and Error Output fields and tries to parse an exit code from it.
 * getActionResult wraps those fields as output parameters and returns a success result, while a
 * failure of the call itself returns a failed result carrying the exception message. The output
 * parameter list is built once per instance, so the output fields must be filled before its first
 * build.
 */
package com.mycompany.carablazemeter;

import com.ca.nolio.rdk.dto.Authentication;
import com.ca.nolio.rdk.dto.FilterType;
import com.ca.nolio.rdk.dto.HttpMethod;
import com.ca.nolio.rdk.dto.HttpRDKResponse;
import com.ca.nolio.rdk.dto.InputParam;
import com.ca.nolio.rdk.dto.OutputParam;
import com.ca.nolio.rdk.dto.VarType;
import com.ca.nolio.rdk.dto.exception.ActionException;
import com.ca.nolio.rdk.model.RestClientManager;
import com.ca.nolio.rdk.template.helper.ReplacementsHelper;
import com.nolio.platform.shared.api.ActionDescriptor;
import com.nolio.platform.shared.api.ActionResult;
import com.nolio.platform.shared.api.ParameterDescriptor;
import com.nolio.platform.shared.api.Password;
import com.nolio.platform.shared.datamodel.Action;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

@ActionDescriptor(
	name = "BlazeMeter - List Harbors",
	description = "List all BlazeMeter harbors (Private Locations) for an account and workspace.",
	category = "BlazeMeter."
)

public class BlazeMeterListHarbors extends Action {
	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger (BlazeMeterListHarbors.class);
	
	private static final String ESCAPE_CHAR ="\\";
	private static final String CHAR_SET = "UTF-8";
	private static final String CONTENT_TYPE = "Content-Type";
	private static final String ENCODING = "Accept-Encoding";
	
	/**
	 * File name that createOutputLocationFile appends to its directory argument; it is a non-final
	 * static, so a change here affects every instance.
	 */
	private static String WEBSERVICE_OUTPUT ="rdkWebserviceOutput.txt";
	
	/**
	 * Init Parameters
	 */
	private List<InputParam> inputParameters = null;
	/**
	 * Built by getOutput on its first call and reused afterwards, so the filter values it holds
	 * are those of the output fields at that moment.
	 */
	private List<OutputParam> outputParameters = null;
	
	//*********************
	// INPUT PARAMETERS
	//*********************
	
	@ParameterDescriptor(
		description = "API Key Description",
		name = "API Key",
		nullable = true,
		out = false,
		in = true,
		defaultValueAsString = "",
		order = 10
	)
	
	
	private Password apikey1;
	
	/**
	 * getInput passes this value under the input name workspaceId, the same text as the
	 * ${workspaceId} placeholder in the request URL; the descriptor allows it to be null.
	 */
	@ParameterDescriptor(
		description = "workspaceId Description",
		name = "workspaceId",
		nullable = true,
		out = false,
		in = true,
		defaultValueAsString = "",
		order = 20
	)
	
	
	private String workspaceid2;
	
	/**
	 * getInput passes this value under the input name accountId, the same text as the ${accountId}
	 * placeholder in the request URL.
	 */
	@ParameterDescriptor(
		description = "accountId Description",
		name = "accountId",
		nullable = true,
		out = false,
		in = true,
		defaultValueAsString = "",
		order = 30
	)
	
	
	private String accountid3;
	
	/**
	 * Handed straight to restCall rather than through getInput; initialized to NONE to match the
	 * descriptor default.
	 */
	@ParameterDescriptor(
		description = "Authenthication type.",
		name = "Authentication",
		nullable = true,
		out = false,
		in = true,
		defaultValueAsString = "Authentication.NONE",
		order = 40
	)
	
	
	private Authentication authType = Authentication.NONE;
	
	
	//*********************
	// OUTPUT PARAMETERS
	//*********************
	@ParameterDescriptor(
		description = "This output parameter holds the standard output of the command execution.",
		name = "Execution Output",
		in = false,
		out = true
	)
	private String executionoutput1;
	@ParameterDescriptor(
		description = "This output parameter holds the standard error output of the command execution.",
		name = "Error Output",
		in = false,
		out = true
	)
	private String erroroutput2;
	/**
	 * Boxed so it can stay null: populateOutputParameters sets it only when Integer.valueOf
	 * succeeds, and getOutput skips its filter value while it is null.
	 */
	@ParameterDescriptor(
		description = "This output parameter holds the returned exit code of the command execution.",
		name = "Exit Code",
		in = false,
		out = true
	)
	private Integer exitcode3;
	

	//*********************	
	// GETTERS / SETTERS
	//*********************
	
	//*********************	
	// INPUT PARAMETERS
	//*********************
	public Password getapikey1(){
		return this.apikey1;
	}	
	public void setapikey1(final Password apikey1){
		this.apikey1 = apikey1;
	}	
	public String getworkspaceid2(){
		return this.workspaceid2;
	}	
	public void setworkspaceid2(final String workspaceid2){
		this.workspaceid2 = workspaceid2;
	}	
	public String getaccountid3(){
		return this.accountid3;
	}	
	public void setaccountid3(final String accountid3){
		this.accountid3 = accountid3;
	}	
	
	
	//*********************	
	// OUTPUT PARAMETERS
	//*********************

	public String getexecutionoutput1(){
		return this.executionoutput1;
	}	
	public void setexecutionoutput1(final String executionoutput1){
		this.executionoutput1 = executionoutput1;
	}	
	public String geterroroutput2(){
		return this.erroroutput2;
	}	
	public void seterroroutput2(final String erroroutput2){
		this.erroroutput2 = erroroutput2;
	}	
	public Integer getexitcode3(){
		return this.exitcode3;
	}	
	public void setexitcode3(final Integer exitcode3){
		this.exitcode3 = exitcode3;
	}	

	/**
	 * The initial response is either replaced by restCall's return value or abandoned when the
	 * catch returns. Any exception from building the inputs, the headers or the call itself
	 * returns a failed ActionResult whose message is the fixed text plus the exception message,
	 * and the output fields are left untouched.
	 */
	public ActionResult execute(){
		HttpRDKResponse httpRDKresponse = new HttpRDKResponse ("NO RESPONSE", null, -1);
		try
		{
			log.debug ("A call was received to execute a Restful Action: BlazeMeter - List Harbors");
			RestClientManager restClientManager = new RestClientManager();
			// After the URL come the value 60 and three empty strings, then the request parameters
			// (null here) and the headers; getInput and getHeaders each rebuild the input list
			// from the current fields.
			httpRDKresponse = restClientManager.restCall
			(
				HttpMethod.GET,
				this.authType,
				this.getInput(),
				"https://a.blazemeter.com:443/api/v4/harbors?workspaceId=${workspaceId}&accountId=${accountId}&limit=10",
				60,
				"",
				"",
				"",
				getRequestParameters(),
				getHeaders()
			);
			log.debug ("REST call response: " + httpRDKresponse);
		}catch (Exception e)
		{
			String message = "There was an error trying to execute a REST Call Action: 'BlazeMeter - List Harbors' for Action Pack: ";
			HttpRDKResponse responseError = new HttpRDKResponse (message, null, -1);
			log.error (responseError.getContent(), e);
			return new ActionResult (false, responseError.getContent() + e.getMessage());
		}

		// Output fields are filled before getActionResult because getOutput copies them when it
		// first builds the output list.
		populateOutputParameters(httpRDKresponse);
		return getActionResult();
	}

	/**
	 * Each output is parsed in its own try block, so a failure in one leaves that field at its
	 * previous value and does not stop the others. A blank body is only logged, and parsing still
	 * runs on it.
	 */
	private void populateOutputParameters(final HttpRDKResponse response){

		if (StringUtils.isBlank(response.getContent())){
			log.debug("Output is empty");
		}
		try{
			// [\s\S]* matches any character including line breaks and also matches the empty
			// string, so find succeeds at position 0 and group returns the whole body; a body of
			// {} gives the field the text {}. A null body makes matcher throw, which the generic
			// catch logs.
			Pattern p = Pattern.compile("[\\s\\S]*");
			System.out.println("Execution Output");
			Matcher m = p.matcher(response.getContent());
			String objectMatch = null;
			if (m.find()) {
				objectMatch = m.group();
			}
			executionoutput1 = String.valueOf(objectMatch);
		} catch (PatternSyntaxException e1) {
			log.error("Caught exception during populating output parameter: Execution Output. Bad pattern", e1);
		} catch (Exception e){
			log.error("Caught exception during populating output parameter: Execution Output", e);
		}
		try{
			// Same pattern as above, so Error Output receives the same full body as Execution
			// Output.
			Pattern p = Pattern.compile("[\\s\\S]*");
			System.out.println("Error Output");
			Matcher m = p.matcher(response.getContent());
			String objectMatch = null;
			if (m.find()) {
				objectMatch = m.group();
			}
			erroroutput2 = String.valueOf(objectMatch);
		} catch (PatternSyntaxException e1) {
			log.error("Caught exception during populating output parameter: Error Output. Bad pattern", e1);
		} catch (Exception e){
			log.error("Caught exception during populating output parameter: Error Output", e);
		}
		try{
			// The empty pattern matches the empty string at position 0, so objectMatch is "" and
			// Integer.valueOf throws NumberFormatException; the generic catch logs it and
			// exitcode3 keeps its previous value, null on a fresh instance.
			Pattern p = Pattern.compile("");
			System.out.println("Exit Code");
			Matcher m = p.matcher(response.getContent());
			String objectMatch = null;
			if (m.find()) {
				objectMatch = m.group();
			}
			exitcode3 = Integer.valueOf(objectMatch);
		} catch (PatternSyntaxException e1) {
			log.error("Caught exception during populating output parameter: Exit Code. Bad pattern", e1);
		} catch (Exception e){
			log.error("Caught exception during populating output parameter: Exit Code", e);
		}
	}

	/**
	 * Returns null, not a failed result, if either replacement throws. The fixed message goes
	 * through input replacement and then output replacement, with getOutput building or reusing
	 * the cached output list.
	 */
	private ActionResult getActionResult(){
		ActionResult finalResult = null;

		try{
			String result = ReplacementsHelper.replaceInputParameters("Execution succeeded", getInput());
			String out = ReplacementsHelper.replaceOutputParameters(result, getOutput());
			finalResult=new ActionResult(true, out);
		}catch(Exception e){
			log.error("There was an error on the replacement of parameters", e);
		}
		return finalResult;
	}

	/**
	 * Creates outputLocation and any missing parents, then writes output to the WEBSERVICE_OUTPUT
	 * file inside it, replacing any earlier content. A SecurityException or IOException is
	 * rethrown as ActionException with the cause attached.
	 */
	private void createOutputLocationFile(final String outputLocation, final String output) throws ActionException{
		File dir = new File(outputLocation);
		if(!dir.exists()){
			try{
				dir.mkdirs();
			}catch(SecurityException se){
				log.error("Caught security exception while creating output location: " + outputLocation);
				throw new ActionException("Security exception while creating output location: " + se.getMessage(), se);
			}
		}
		String outputLoc = outputLocation +File.separator+WEBSERVICE_OUTPUT;
		FileWriter fstream;
		try {
			fstream = new FileWriter(outputLoc);
			fstream.write(output);
			fstream.flush();
			fstream.close();
		} catch (IOException e) {
			log.error("Caught IO exception during writing to file");
			throw new ActionException("IO exception during writing to file: "+ e.getMessage(), e);
		}
	}

	/**
	 * Builds a new list on every call and stores it in inputParameters, so each call reflects the
	 * current field values. The Password entry gets a value through toString only when a key is
	 * set, while the two String entries take their fields as they are, null included.
	 */
	private List<InputParam> getInput(){
	inputParameters = new ArrayList<InputParam>();{
		InputParam param = new InputParam();
		param.setName("API Key");
		param.setVariableName("apikey");
		param.setPrefix(""); 
		param.setType(VarType.Password);
		if(this.apikey1!=null){
			param.setValue(this.apikey1.toString());
		}
		inputParameters.add(param);
	}	
	{
		InputParam param = new InputParam();
		param.setName("workspaceId");
		param.setVariableName("workspaceid");
		param.setPrefix(""); 
		param.setType(VarType.String);
		param.setValue(this.workspaceid2);
		inputParameters.add(param);
	}	
	{
		InputParam param = new InputParam();
		param.setName("accountId");
		param.setVariableName("accountid");
		param.setPrefix(""); 
		param.setType(VarType.String);
		param.setValue(this.accountid3);
		inputParameters.add(param);
	}	
	return inputParameters;
	}

	/**
	 * Each entry copies its field's current value into the filter value, and Exit Code's is set
	 * only when exitcode3 is not null. Because the list is built once, later changes to the output
	 * fields do not reach it.
	 */
	private List<OutputParam> getOutput(){
	if(outputParameters==null){
	outputParameters = new ArrayList<OutputParam>();
	{
		OutputParam param = new OutputParam();
		param.setName("Execution Output");
		param.setVariableName("executionoutput");
		param.setType(VarType.String);
		param.setFilterType(FilterType.REGEX);
		param.setFilterValue(executionoutput1);
		outputParameters.add(param);
	}
	{
		OutputParam param = new OutputParam();
		param.setName("Error Output");
		param.setVariableName("erroroutput");
		param.setType(VarType.String);
		param.setFilterType(FilterType.REGEX);
		param.setFilterValue(erroroutput2);
		outputParameters.add(param);
	}
	{
		OutputParam param = new OutputParam();
		param.setName("Exit Code");
		param.setVariableName("exitcode");
		param.setType(VarType.Integer);
		param.setFilterType(FilterType.REGEX);
		if(exitcode3!=null){
			param.setFilterValue(exitcode3.toString());
		}
		outputParameters.add(param);
	}
	}
	return outputParameters;
	}

	/**
	 * Returns null, which execute passes to restCall as the request parameters.
	 */
	public HashMap getRequestParameters(){
	return null;}

	/**
	 * Builds one x-api-key header. The literal "${API Key}" is never blank, so the value is always
	 * that placeholder text, handed to replaceInputParameters with a freshly built input list
	 * whose API Key entry carries the key. The header name has no placeholder but goes through the
	 * same call.
	 */
	public HashMap getHeaders(){
		HashMap<String, String> headers = new HashMap<String, String>();
		{
			String key = "x-api-key";
			String value = !StringUtils.isBlank("${API Key}") ? "${API Key}" : "null";
			key = ReplacementsHelper.replaceInputParameters(key, getInput());
			value = ReplacementsHelper.replaceInputParameters(value, getInput());
			headers.put(key, value);	
		}
		return headers;
	}





}
