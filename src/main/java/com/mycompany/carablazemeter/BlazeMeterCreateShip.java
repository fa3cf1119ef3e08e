/*
 * Creates a ship under a BlazeMeter harbor by POSTing a JSON body with the ship name to the
 * harbors API, sending the API key in an x-api-key header. The annotated input fields feed
 * getInput, whose parameter list goes to RestClientManager along with the headers. execute then
 * copies the response into the output fields. The ship id comes from the JSON reply at
 * $.result.id, while Execution Output and Error Output both receive the raw body. The output list
 * used for the success message is built once, after the outputs are populated, so it reflects that
 * one response.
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
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

@ActionDescriptor(
	name = "BlazeMeter - Create Ship",
	description = "List all BlazeMeter harbors (Private Locations) for an account and workspace.",
	category = "BlazeMeter."
	)
public class BlazeMeterCreateShip extends Action {

	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(BlazeMeterCreateShip.class);

	private static final String ESCAPE_CHAR = "\\";
	private static final String CHAR_SET = "UTF-8";
	private static final String CONTENT_TYPE = "Content-Type";
	private static final String ENCODING = "Accept-Encoding";

	/**
	 * File name used by createOutputLocationFile, joined to the target directory with the platform
	 * separator.
	 */
	private static String WEBSERVICE_OUTPUT = "rdkWebserviceOutput.txt";

	/**
	 * Replaced with a fresh list on every getInput call, so it only ever holds the most recent
	 * build.
	 */
	private List<InputParam> inputParameters = null;
	/**
	 * Built lazily on the first getOutput call and reused after that, so it keeps the output field
	 * values from that moment.
	 */
	private List<OutputParam> outputParameters = null;

   	@ParameterDescriptor(
		name="API Key",
		description="API Key Description",
		out=false, in=true, nullable=true,
		order=10,
		defaultValueAsString="")
	private Password apikey1;
	
	@ParameterDescriptor(
		name="Ship Name",
		description="Ship Name Description",
		out=false, in=true, nullable=true,
		order=20,
		defaultValueAsString="")
	private String shipname2;
	
	@ParameterDescriptor(
		name="harbor Id",
		description="harbor Id Description",
		out=false, in=true, nullable=true,
		order=30,
		defaultValueAsString="")
	private String harborid3;
	
    /**
     * Passed straight to restCall; the API key header is added by getHeaders whatever this is set
     * to.
     */
    @ParameterDescriptor(
            name="Authentication",
            description="Authenthication type.",
            out=false, in=true, nullable=true,
            defaultValueAsString="Authentication.NONE",
            order=40)
    private Authentication authType = Authentication.NONE;

	@ParameterDescriptor(
		name="Execution Output",
		description="This output parameter holds the standard output of the command execution.",
		out=true, in=false)
	private String executionoutput1;
	
	@ParameterDescriptor(
		name="Error Output",
		description="This output parameter holds the standard error output of the command execution.",
		out=true, in=false)
	private String erroroutput2;
	
	@ParameterDescriptor(
		name="Exit Code",
		description="This output parameter holds the returned exit code of the command execution.",
		out=true, in=false)
	private Integer exitcode3;
	
	/**
	 * Filled from $.result.id in the response; stays null when that path is absent.
	 */
	@ParameterDescriptor(
		name="Ship Id",
		description="This output parameter holds the returned exit code of the command execution.",
		out=true, in=false)
	private String shipid4;
	
	public Password getapikey1() { return apikey1; }
	public void setapikey1(Password apikey1) { this.apikey1 = apikey1; }
	
	public String getshipname2() { return shipname2; }
	public void setshipname2(String shipname2) { this.shipname2 = shipname2; }
	
	public String getharborid3() { return harborid3; }
	public void setharborid3(String harborid3) { this.harborid3 = harborid3; }
	
	public String getexecutionoutput1() { return executionoutput1; }
	public void setexecutionoutput1(String executionoutput1) { this.executionoutput1 = executionoutput1; }
	
	public String geterroroutput2() { return erroroutput2; }
	public void seterroroutput2(String erroroutput2) { this.erroroutput2 = erroroutput2; }
	
	public Integer getexitcode3() { return exitcode3; }
	public void setexitcode3(Integer exitcode3) { this.exitcode3 = exitcode3; }
	
	public String getshipid4() { return shipid4; }
	public void setshipid4(String shipid4) { this.shipid4 = shipid4; }
	

	@Override
	public ActionResult execute() {
		// Placeholder only; both the success path and the failure path replace it before it is
		// read.
		HttpRDKResponse response = new HttpRDKResponse("NO RESPONSE", null, -1);
		try {
			log.debug("A call was received to execute a Restful Action: BlazeMeter - Create Ship");
			// The ${harbor Id} and ${Ship Name} placeholders match the display names set in
			// getInput. getInput and getHeaders each build their lists fresh for this call.
			response = new RestClientManager().restCall(HttpMethod.POST, authType, getInput(), "https://a.blazemeter.com:443/api/v4/harbors/${harbor Id}/ships", 60, "", "", "{ \"name\": \"${Ship Name}\"}", getRequestParameters(), getHeaders() );
			log.debug("REST call response: " + response);
		} catch (Exception e) {
			// Any failure here, including one while building inputs or headers, returns an
			// unsuccessful result whose message is this prefix plus the exception text. No output
			// fields are populated in that case.
			response = new HttpRDKResponse("There was an error trying to execute a REST Call Action: 'BlazeMeter - Create Ship' for Action Pack: ", null, -1);
			log.error(response.getContent(), e);
			return new ActionResult(false, response.getContent() + e.getMessage());
		}
		// Must run before getActionResult, because getOutput snapshots the output fields the first
		// time it is called.
		populateOutputParameters(response);
        return getActionResult();
    }
	
	private void populateOutputParameters( HttpRDKResponse response ) {
		// A blank body is only logged and processing continues. A null body then makes each
		// matcher below throw, which the generic catch logs.
		if (StringUtils.isBlank(response.getContent())) {
			log.debug("Output is empty");
		}
		try {
			// [\s\S]* matches any character including newlines, so the first find spans the whole
			// body. For example, {"result":{"id":7}} is copied unchanged, and an empty body gives
			// an empty match rather than null.
			Pattern p = Pattern.compile("[\\s\\S]*");
			System.out.println("Execution Output");
			Matcher m = p.matcher(response.getContent());
			String match = null;
			if (m.find()) {
				match = m.group();
			}
			executionoutput1 = String.valueOf(match);
		} catch (PatternSyntaxException e) {
			log.error("Caught exception during populating output parameter: Execution Output. Bad pattern", e);
		} catch (Exception e) {
			log.error("Caught exception during populating output parameter: Execution Output", e);
		}
		try {
			// Same pattern as above, so Error Output ends up holding the same full body as
			// Execution Output.
			Pattern p = Pattern.compile("[\\s\\S]*");
			System.out.println("Error Output");
			Matcher m = p.matcher(response.getContent());
			String match = null;
			if (m.find()) {
				match = m.group();
			}
			erroroutput2 = String.valueOf(match);
		} catch (PatternSyntaxException e) {
			log.error("Caught exception during populating output parameter: Error Output. Bad pattern", e);
		} catch (Exception e) {
			log.error("Caught exception during populating output parameter: Error Output", e);
		}
		try {
			Pattern p = Pattern.compile("");
			System.out.println("Exit Code");
			Matcher m = p.matcher(response.getContent());
			String match = null;
			if (m.find()) {
				match = m.group();
			}
			// Integer.valueOf throws NumberFormatException for a non-numeric or null match. The
			// catch below logs it and leaves exitcode3 as it was.
			exitcode3 = Integer.valueOf(match);
		} catch (PatternSyntaxException e) {
			log.error("Caught exception during populating output parameter: Exit Code. Bad pattern", e);
		} catch (Exception e) {
			log.error("Caught exception during populating output parameter: Exit Code", e);
		}
		try {
			// The created ship comes back as "result", so its id is "$.result.id".
			Object result = JsonPath.read(response.getContent(), "$.result.id");
			// JsonPath.read throws when the path is missing or the body is not JSON, leaving
			// shipid4 null. A numeric id is turned into text with toString, so 7 becomes "7".
			if (result != null) {
				shipid4 = result.toString();
			}
		} catch (Exception e) {
			log.error("Caught exception during JsonPath matching", e);
		}
	}
	
	private ActionResult getActionResult() {
        ActionResult result = null;
        try {
            // Runs input replacement, then output replacement, over the fixed message. If either
            // throws, the method returns null instead of a result.
            result = new ActionResult(true, ReplacementsHelper.replaceOutputParameters(ReplacementsHelper.replaceInputParameters("Execution succeeded", getInput()), getOutput()));
        } catch(Exception e) {
        	log.error("There was an error on the replacement of parameters", e);
        }
        return result;
    }
	
	/**
	 * Creates the directory if it is absent, then writes the response to rdkWebserviceOutput.txt
	 * inside it, replacing any earlier content. A SecurityException or IOException is rethrown as
	 * ActionException.
	 */
	private void createOutputLocationFile(String outputDir, String response) throws ActionException {
        File outputDirFile = new File(outputDir);
        if (!outputDirFile.exists()) {
            try {
                outputDirFile.mkdirs();
            } catch(SecurityException ex) {
                log.error("Caught security exception while creating output location: " + outputDir);
                throw new ActionException("Security exception while creating output location: " + ex.getMessage(), ex);
            }
        }
        String outputFilePath = outputDir+File.separator+WEBSERVICE_OUTPUT;
        try {
			FileWriter fw = new FileWriter(outputFilePath);
			fw.write(response);
			fw.flush();
			fw.close();
        } catch(IOException ex) {
        	log.error("Caught IO exception during writing to file");
            throw new ActionException("IO exception during writing to file: " + ex.getMessage(), ex);
        }
    }

	/**
	 * Rebuilds the list from the current field values, so setter changes made between calls are
	 * picked up. The display names are what the ${...} placeholders in execute and getHeaders
	 * refer to.
	 */
	private List<InputParam> getInput() {
		this.inputParameters = new ArrayList<InputParam>();
		InputParam param = new InputParam();
		param.setName("API Key");
		param.setVariableName("apikey");
		param.setPrefix("");
		param.setType(VarType.Password);
		// The password's toString is used only when it is non-null; otherwise the value is left
		// unset, whereas the string fields are set even when null.
		if(this.apikey1 != null) param.setValue(this.apikey1.toString());
		this.inputParameters.add(param);
		
		param = new InputParam();
		param.setName("Ship Name");
		param.setVariableName("shipname");
		param.setPrefix("");
		param.setType(VarType.String);
		param.setValue(this.shipname2);
		this.inputParameters.add(param);
		
		param = new InputParam();
		param.setName("harbor Id");
		param.setVariableName("harborid");
		param.setPrefix("");
		param.setType(VarType.String);
		param.setValue(this.harborid3);
		this.inputParameters.add(param);
		
		return this.inputParameters;
	}

	/**
	 * Filter values are copied from the fields only while building the list. Fields changed after
	 * the first call are not reflected.
	 */
	private List<OutputParam> getOutput() {
		if (outputParameters == null) {
			this.outputParameters = new ArrayList<>();
			OutputParam out = new OutputParam();
			out.setName("Execution Output");
			out.setVariableName("executionoutput");
			out.setType(VarType.String);
			out.setFilterType(FilterType.REGEX);
			out.setFilterValue(this.executionoutput1);
			outputParameters.add(out);
			
			out = new OutputParam();
			out.setName("Error Output");
			out.setVariableName("erroroutput");
			out.setType(VarType.String);
			out.setFilterType(FilterType.REGEX);
			out.setFilterValue(this.erroroutput2);
			outputParameters.add(out);
			
			out = new OutputParam();
			out.setName("Exit Code");
			out.setVariableName("exitcode");
			out.setType(VarType.Integer);
			out.setFilterType(FilterType.REGEX);
            // Only set when an exit code was parsed; otherwise the filter value keeps whatever
            // OutputParam starts with.
            if(this.exitcode3 != null) out.setFilterValue(this.exitcode3.toString());
			outputParameters.add(out);
			
			out = new OutputParam();
			out.setName("Ship Id");
			out.setVariableName("shipid");
			out.setType(VarType.String);
			// This is the only output that uses a JSON filter; the three above use REGEX.
			out.setFilterType(FilterType.JSON);
			out.setFilterValue(this.shipid4);
			outputParameters.add(out);
		}
		return outputParameters;
	}

	/**
	 * No query parameters are supplied for this request.
	 */
	public HashMap getRequestParameters() {
		return null;
	}

	/**
	 * Both the header name and its value pass through input replacement. ${API Key} matches the
	 * name given to the password parameter in getInput, and each of the two getInput calls builds
	 * a new list.
	 */
	public HashMap getHeaders() {
		HashMap headers = new HashMap();
		headers.put(
		    ReplacementsHelper.replaceInputParameters("x-api-key", this.getInput()),
		    ReplacementsHelper.replaceInputParameters("${API Key}", this.getInput()));
		return headers;
	}
}
