/*
 * Runs a GET that lists the ships of one BlazeMeter harbor as a platform Action, with the harbor
 * Id input in the URL path and an x-api-key header. execute builds inputs and headers from the
 * annotated fields and calls the endpoint. populateOutputParameters then copies the body into
 * Execution Output and Error Output, tries to parse an exit code, and reads the id, name, address
 * and state of each entry under result into four string arrays. getActionResult turns these fields
 * into output parameters, the arrays as their Arrays.toString text, and returns a success result.
 * The output list is built once per instance, so the fields must be filled before its first build.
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
import com.jayway.jsonpath.JsonPath;
import com.nolio.platform.shared.api.ActionDescriptor;
import com.nolio.platform.shared.api.ActionResult;
import com.nolio.platform.shared.api.ParameterDescriptor;
import com.nolio.platform.shared.api.Password;
import com.nolio.platform.shared.datamodel.Action;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

@ActionDescriptor(
	name = "BlazeMeter - List Ships",
	description = "List all BlazeMeter harbors (Private Locations) for an account and workspace.",
	category = "BlazeMeter."
)

public class BlazeMeterListShips extends Action {
	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger (BlazeMeterListShips.class);
	
	private static final String ESCAPE_CHAR ="\\";
	private static final String CHAR_SET = "UTF-8";
	private static final String CONTENT_TYPE = "Content-Type";
	private static final String ENCODING = "Accept-Encoding";
	
	/**
	 * File name that createOutputLocationFile appends to its directory argument; being a non-final
	 * static, it is shared by every instance.
	 */
	private static String WEBSERVICE_OUTPUT ="rdkWebserviceOutput.txt";
	
	/**
	 * Init Parameters
	 */
	private List<InputParam> inputParameters = null;
	/**
	 * Built by getOutput on its first call and reused afterwards, freezing the filter values taken
	 * from the output fields at that moment.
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
	 * getInput passes this value under the input name harbor Id, the same text as the ${harbor Id}
	 * placeholder in the request path; the descriptor allows it to be null.
	 */
	@ParameterDescriptor(
		description = "harbor Id Description",
		name = "harbor Id",
		nullable = true,
		out = false,
		in = true,
		defaultValueAsString = "",
		order = 20
	)
	
	
	private String harborid2;
	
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
		order = 30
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
	 * Boxed so it can stay null: it is set only when Integer.valueOf succeeds, and getOutput skips
	 * its filter value while it is null.
	 */
	@ParameterDescriptor(
		description = "This output parameter holds the returned exit code of the command execution.",
		name = "Exit Code",
		in = false,
		out = true
	)
	private Integer exitcode3;
	/**
	 * Filled from the id of each entry under result; it stays null until a read succeeds, and
	 * getOutput then renders it as the text null.
	 */
	@ParameterDescriptor(
		description = "This output parameter holds the returned exit code of the command execution.",
		name = "Ship IDs",
		in = false,
		out = true
	)
	private String[] shipids4;
	/**
	 * Filled from the name of each entry under result, read independently of the other arrays.
	 */
	@ParameterDescriptor(
		description = "This output parameter holds the returned exit code of the command execution.",
		name = "Ship Names",
		in = false,
		out = true
	)
	private String[] shipnames5;
	/**
	 * Filled from the address of each entry under result, read independently of the other arrays.
	 */
	@ParameterDescriptor(
		description = "This output parameter holds the returned exit code of the command execution.",
		name = "Ship Addresses",
		in = false,
		out = true
	)
	private String[] shipaddresses6;
	/**
	 * Filled from the state key of each entry under result, not from a key named status.
	 */
	@ParameterDescriptor(
		description = "This output parameter holds the returned exit code of the command execution.",
		name = "status",
		in = false,
		out = true
	)
	private String[] status7;
	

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
	public String getharborid2(){
		return this.harborid2;
	}	
	public void setharborid2(final String harborid2){
		this.harborid2 = harborid2;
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

	public String[] getshipids4(){
		return this.shipids4;
	}	
	public void setshipids4(final String[] shipids4){
		this.shipids4 = shipids4;
	}	

	public String[] getshipnames5(){
		return this.shipnames5;
	}	
	public void setshipnames5(final String[] shipnames5){
		this.shipnames5 = shipnames5;
	}	

	public String[] getshipaddresses6(){
		return this.shipaddresses6;
	}	
	public void setshipaddresses6(final String[] shipaddresses6){
		this.shipaddresses6 = shipaddresses6;
	}	

	public String[] getstatus7(){
		return this.status7;
	}	
	public void setstatus7(final String[] status7){
		this.status7 = status7;
	}	

	/**
	 * The initial response is either replaced by restCall's return value or abandoned when the
	 * catch returns. Any exception from building the inputs, the headers or the call returns a
	 * failed ActionResult with the fixed text plus the exception message, and the output fields
	 * and arrays are left untouched.
	 */
	public ActionResult execute(){
		HttpRDKResponse httpRDKresponse = new HttpRDKResponse ("NO RESPONSE", null, -1);
		try
		{
			log.debug ("A call was received to execute a Restful Action: BlazeMeter - List Ships");
			RestClientManager restClientManager = new RestClientManager();
			// After the URL come the value 30 and three empty strings, then the request parameters
			// (null here) and the headers; getInput and getHeaders each rebuild the input list
			// from the current fields.
			httpRDKresponse = restClientManager.restCall
			(
				HttpMethod.GET,
				this.authType,
				this.getInput(),
				"https://a.blazemeter.com:443/api/v4/harbors/${harbor Id}/ships",
				30,
				"",
				"",
				"",
				getRequestParameters(),
				getHeaders()
			);
			log.debug ("REST call response: " + httpRDKresponse);
		}catch (Exception e)
		{
			String message = "There was an error trying to execute a REST Call Action: 'BlazeMeter - List Ships' for Action Pack: ";
			HttpRDKResponse responseError = new HttpRDKResponse (message, null, -1);
			log.error (responseError.getContent(), e);
			return new ActionResult (false, responseError.getContent() + e.getMessage());
		}

		// Must run before getActionResult, because getOutput copies the fields and arrays when it
		// first builds the output list.
		populateOutputParameters(httpRDKresponse);
		return getActionResult();
	}

	/**
	 * Each of the seven outputs is filled in its own try block, so a failure in one leaves that
	 * field at its previous value and the rest still run. A blank body is only logged, and parsing
	 * continues on it.
	 */
	private void populateOutputParameters(final HttpRDKResponse response){

		if (StringUtils.isBlank(response.getContent())){
			log.debug("Output is empty");
		}
		try{
			// The space inside the class is already covered by \s, so this matches any text
			// including line breaks and the empty string. find therefore succeeds at position 0
			// and the field gets the whole body. A null body makes matcher throw, which the
			// generic catch logs.
			Pattern p = Pattern.compile("[ \\s\\S]*");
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
			// Same match as above, so Error Output receives the same full body as Execution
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
			// exitcode3 keeps its previous value.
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
		try{
			// "[*].id" takes the "id" of each ship in result, not of objects nested in a ship.
			// For {"result":[{"id":"a","name":"s1"},{"id":"b","name":"s2"}]} shipids4 becomes
			// ["a","b"]. Each of the four keys is read separately, so a ship lacking a key shifts
			// positions, and the arrays need not line up index by index. A matched value that is
			// not a String makes toArray throw ArrayStoreException. That, or a body that is not
			// JSON, is logged below and leaves the field unchanged.
			List<String> list = JsonPath.read(response.getContent(), "$.result[*].id");
			System.out.println("Object Match2 " + list);
			// toArray fills the presized array and returns it, so two ids give shipids4 a length
			// of 2; a null list leaves the field as it was.
			if (list!=null){
				shipids4 = new String[list.size()];
				shipids4 = list.toArray(shipids4);
			}
		}catch (Exception e){
			log.error("Caught exception during JsonPath matching", e);
		}
		try{
			// Same handling as the id block, taking the name of each entry; a ship without a name
			// shortens this array relative to the others.
			List<String> list = JsonPath.read(response.getContent(), "$.result[*].name");
			System.out.println("Object Match2 " + list);
			if (list!=null){
				shipnames5 = new String[list.size()];
				shipnames5 = list.toArray(shipnames5);
			}
		}catch (Exception e){
			log.error("Caught exception during JsonPath matching", e);
		}
		try{
			// Same handling as the id block, taking the address of each entry.
			List<String> list = JsonPath.read(response.getContent(), "$.result[*].address");
			System.out.println("Object Match2 " + list);
			if (list!=null){
				shipaddresses6 = new String[list.size()];
				shipaddresses6 = list.toArray(shipaddresses6);
			}
		}catch (Exception e){
			log.error("Caught exception during JsonPath matching", e);
		}
		try{
			// Reads the state key of each entry into status7, so the output named status carries
			// the ship states.
			List<String> list = JsonPath.read(response.getContent(), "$.result[*].state");
			System.out.println("Object Match2 " + list);
			if (list!=null){
				status7 = new String[list.size()];
				status7 = list.toArray(status7);
			}
		}catch (Exception e){
			log.error("Caught exception during JsonPath matching", e);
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
	 * Builds a new list on every call and stores it in inputParameters, so each call sees the
	 * current field values. The Password entry gets a value through toString only when a key is
	 * set, while harbor Id is copied as is, null included.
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
		param.setName("harbor Id");
		param.setVariableName("harborid");
		param.setPrefix(""); 
		param.setType(VarType.String);
		param.setValue(this.harborid2);
		inputParameters.add(param);
	}	
	return inputParameters;
	}

	/**
	 * Each entry takes its field's current value as the filter value, and Exit Code's is set only
	 * when exitcode3 is not null. Because the list is built once, later changes to the fields or
	 * arrays do not reach it.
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
	{
		OutputParam param = new OutputParam();
		param.setName("Ship IDs");
		param.setVariableName("shipids");
		param.setType(VarType.String);
		param.setFilterType(FilterType.JSON);
		// Arrays.toString turns ["a","b"] into the text [a, b] without quotes and a null array
		// into the text null; that text is the filter value paired with FilterType.JSON. The three
		// blocks below render their arrays the same way.
		param.setFilterValue(Arrays.toString(shipids4));
		outputParameters.add(param);
	}
	{
		OutputParam param = new OutputParam();
		param.setName("Ship Names");
		param.setVariableName("shipnames");
		param.setType(VarType.String);
		param.setFilterType(FilterType.JSON);
		param.setFilterValue(Arrays.toString(shipnames5));
		outputParameters.add(param);
	}
	{
		OutputParam param = new OutputParam();
		param.setName("Ship Addresses");
		param.setVariableName("shipaddresses");
		param.setType(VarType.String);
		param.setFilterType(FilterType.JSON);
		param.setFilterValue(Arrays.toString(shipaddresses6));
		outputParameters.add(param);
	}
	{
		OutputParam param = new OutputParam();
		param.setName("status");
		param.setVariableName("status");
		param.setType(VarType.String);
		param.setFilterType(FilterType.JSON);
		param.setFilterValue(Arrays.toString(status7));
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
	 * whose API Key entry carries the key.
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
