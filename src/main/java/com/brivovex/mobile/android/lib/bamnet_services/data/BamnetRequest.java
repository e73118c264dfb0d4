/*
 * Wraps a set of remote account, identity, entitlement, fulfillment, opt-in and profile service
 * calls behind one shared object. Each public call builds a request with DataRequestBuilder,
 * executes it, and reads a status string from a dotted path in the parsed JSON response. It then
 * parses that status to an int and maps it to a return value or a specific exception. Login and
 * register responses go through processIdentity and processRegisterResponse to produce an {id,
 * fingerprint} array. Feature lookups run extractSessionKey and then processFeatureResponse to
 * fill a FeatureBundle. The only static state is the lazily created singleton, and the class keeps
 * no per-call state.
 */
package com.brivovex.mobile.android.lib.bamnet_services.data;

import android.net.Uri;

import com.brivovex.mobile.android.lib.bamnet_services.data.json.EZJSONObject;
import com.brivovex.mobile.android.lib.bamnet_services.exception.auth.InvalidCredentialsException;
import com.brivovex.mobile.android.lib.bamnet_services.exception.auth.InvalidFingerprintException;
import com.brivovex.mobile.android.lib.bamnet_services.exception.auth.SingleSignonException;
import com.brivovex.mobile.android.lib.bamnet_services.exception.fulfilllment.ExcessiveRedemptionFulfillmentException;
import com.brivovex.mobile.android.lib.bamnet_services.exception.fulfilllment.ExpiredReceiptFulfillmentException;
import com.brivovex.mobile.android.lib.bamnet_services.exception.fulfilllment.FulfillmentException;
import com.brivovex.mobile.android.lib.bamnet_services.exception.fulfilllment.InvalidIdentityFulfillmentException;
import com.brivovex.mobile.android.lib.bamnet_services.exception.fulfilllment.InvalidProductFulfillmentException;
import com.brivovex.mobile.android.lib.bamnet_services.exception.fulfilllment.InvalidReceiptFulfillmentException;
import com.brivovex.mobile.android.lib.bamnet_services.exception.fulfilllment.MediaTokenFulfillmentException;
import com.brivovex.mobile.android.lib.bamnet_services.exception.fulfilllment.ReceiptProcessFulfillmentError;
import com.brivovex.mobile.android.lib.bamnet_services.exception.identity.IdentityNotFoundException;
import com.brivovex.mobile.android.lib.bamnet_services.exception.optin.OptInSubscribeException;
import com.brivovex.mobile.android.lib.bamnet_services.exception.service.ServiceConnectionException;
import com.brivovex.mobile.android.lib.bamnet_services.exception.service.ServiceException;
import com.brivovex.mobile.android.lib.bamnet_services.exception.service.ServiceResponseParseException;
import com.brivovex.mobile.android.lib.bamnet_services.exception.service.ServiceUnknownException;
import com.brivovex.mobile.android.lib.bamnet_services.exception.service.ServiceUnknownStatusException;
import com.brivovex.mobile.android.lib.bamnet_services.identity.BasicIdentityType;
import com.brivovex.mobile.android.lib.bamnet_services.identity.Feature;
import com.brivovex.mobile.android.lib.bamnet_services.identity.Identity;
import com.brivovex.mobile.android.lib.bamnet_services.identity.IdentityManager;
import com.brivovex.mobile.android.lib.bamnet_services.identity.ProfileStatus;
import com.brivovex.mobile.android.lib.bamnet_services.identity.UserIdentity;
import com.brivovex.mobile.android.lib.bamnet_services.identity.UserProfile;
import com.brivovex.mobile.android.lib.bamnet_services.util.DeviceHelper;
import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance fields, so the single shared instance carries nothing from one call to the next;
 * FeatureBundle is its only nested type.
 */
public class BamnetRequest {
  /**
   * getUserProfile turns status -1100 into an INVALID_CREDENTIALS AtBatException, while
   * processIdentity and processFeatureResponse map the same value to InvalidFingerprintException.
   */
  private static final int INVALID_CREDENTIALS_CODE = -1100;

  /**
   * Created on first use by getInstance, under the class lock.
   */
  private static BamnetRequest instance;

  private static final int MISSING_IDENTITY_CODE = -999993;
  private static final int MISSING_FULFILLMENT_CODE = -999994;

  /**
   * SINGLE_SIGN_ON_CODE and SIGN_ON_RESTRICTION_CODE share the value -1200, and only
   * SINGLE_SIGN_ON_CODE appears in the switches below.
   */
  private static final int SINGLE_SIGN_ON_CODE = -1200;

  private static final int SIGN_ON_RESTRICTION_CODE = -1200;

  private static final int INVALID_RECEIPT_CODE = -2000;

  private static final int INVALID_IDENTITY_CODE = -3000;

  private static final String LOG_TAG = "BamnetRequest";

  private static final String PROFILE_CONNECT_ERROR_MESSAGE = "Failed to connect to user profile service.";

  private static final String PROFILE_SAVE_FAILED_FORMAT = "Failed to successfully save user profile to service. Service returned status code %d.";

  private static final String PROFILE_FETCH_FAILED_MESSAGE = "Failed to get user profile from profile service, will return null.";

  public static final String SUCCESS_STATUS = "successStatus";

  public static final String UNKNOWN_STATUS = "unknownStatus";

  /**
   * STATUS_OK_CODE and the other constants equal to 1 are the success status of the Envelope-based
   * responses; the fulfillment response instead succeeds with NO_ERROR_CODE.
   */
  public static final int STATUS_OK_CODE = 1;

  public static final int STATUS_VALID_CODE = 1;


  /**
   * Fulfillment success value, which requestPermission returns unchanged.
   */
  public static final int NO_ERROR_CODE = 0;

  @SuppressWarnings ("unused")
  private static final int STATUS_SUCCESS_CODE = 1;

  /**
   * -1000 is also NOT_FOUND_CODE and GENERIC_FAILURE_CODE. In requestPermission it means an
   * invalid product, and in the identity and feature switches it means no identity was found.
   */
  private static final int GENERIC_ERROR_CODE = -1000;

  @SuppressWarnings ("unused")
  private static final int INVALID_CREDENTIALS_ALT_CODE = -1100;


  @SuppressWarnings ("unused")
  private static final int UNKNOWN_IDENTITY_STATUS_CODE = -9999998;

  @SuppressWarnings ("unused")
  private static final int NOT_FOUND_CODE = -1000;

  /**
   * Same value as INVALID_RECEIPT_CODE: saveUserProfile reads -2000 as a taken username, while
   * requestPermission matches it through INVALID_RECEIPT_CODE.
   */
  @SuppressWarnings ("unused")
  private static final int DUPLICATE_USER_CODE = -2000;

  @SuppressWarnings ("unused")
  private static final int PROFILE_ERROR_CODE = -2300;

  @SuppressWarnings ("unused")
  private static final int EXPIRED_RECEIPT_CODE = -2201;

  @SuppressWarnings ("unused")
  private static final int MEDIA_TOKEN_ERROR_CODE = -2200;

  @SuppressWarnings ("unused")
  private static final int EXCESSIVE_REDEMPTION_CODE = -2100;
  @SuppressWarnings ("unused")
  private static final int INVALID_IDENTITY_ALT_CODE = -3000;
  /**
   * Each parser leaves this value in place when Integer.parseInt fails, including on a null status
   * string. processIdentity and processFeatureResponse catch it in an explicit case, and
   * requestPermission sends it to its default branch.
   */
  @SuppressWarnings ("unused")
  private static final int UNPARSED_STATUS_CODE = -9999999;

  public static final int STATUS_ACTIVE_CODE = 1;

  public static final int STATUS_ENTITLED_CODE = 1;

  private static final int STATUS_CONFIRMED_CODE = 1;

  @SuppressWarnings ("unused")
  private static final int FINGERPRINT_EXPIRED_CODE = -999997;

  @SuppressWarnings ("unused")
  private static final int REGISTER_ERROR_CODE = -999996;

  @SuppressWarnings ("unused")
  private static final int STATUS_LINKED_CODE = 1;

  public static final String FEATURE_CONTEXT_NAME_KEY = "featureContextName";

  @SuppressWarnings ("unused")
  private static final int GENERIC_FAILURE_CODE = -1000;


  /**
   * Private, so instances come only from getInstance.
   */
  private BamnetRequest() {
  }

  /**
   * Synchronized so that two threads arriving on first use cannot both see null and create
   * separate instances.
   */
  public static synchronized BamnetRequest getInstance() {
    if (instance == null) {
      instance = new BamnetRequest();
    }
    return instance;
  }

  /**
   * ACCOUNT Operations
   */

  public UserProfile getUserProfile(UserIdentity identity) throws AtBatException {
    // Stays null, and is returned as null, when the status is neither a success nor -1100, when
    // the status string does not parse, and when any error other than AtBatException occurs.
    UserProfile profile = null;

    try {
      // Only logs. A non-USER identity is still cast to UserIdentity after refreshIdentity below, and
      // that cast can throw.
      if (!identity.getIdentityType().equals(BasicIdentityType.USER)) {
        LogHelper.debug(LOG_TAG, "DEVICE IDENTITY");
      }


      // refreshIdentity runs before the fingerprint and id are read, so the request carries the
      // values it returns rather than the caller's originals.
      identity = (UserIdentity) IdentityManager.getInstance().refreshIdentity(identity);
      HashMap<String, String> contentParams = new HashMap<String, String>();
      contentParams.put("fprt", identity.getFingerprint());
      contentParams.put("ipid", identity.getId());

      EZJSONObject response = (EZJSONObject) DataRequestBuilder.build("profileservicefind").addParams(contentParams).createRequest().execute();

      try {
        EZJSONObject findResponseJSONObject = (EZJSONObject) response.getObjectAt("Envelope.Body.profile_find_response");
        String statusCodeStr = findResponseJSONObject.getStringAt("status.code.__text__");

        // Integer.parseInt throws NumberFormatException for a null or non-numeric string; the
        // inner catch only logs it, so the method falls through and returns null.
        int statusCode = Integer.parseInt(statusCodeStr);

        if (ProfileStatus.isSuccess(statusCode)) {
          profile = new UserProfile(findResponseJSONObject);
        } else if (INVALID_CREDENTIALS_CODE == statusCode) {
          // Thrown inside the outer try, so the AtBatException catch below logs and rethrows it
          // instead of the generic catch swallowing it.
          throw new AtBatException(AtBatException.ERROR_CODE.INVALID_CREDENTIALS, "Credentials not valid");
        }
      } catch (NumberFormatException nfe) {
        LogHelper.debug(LOG_TAG, "Failed to parse status code value to integer.", nfe);
      }

    } catch (AtBatException e) {
      LogHelper.warn(LOG_TAG, PROFILE_FETCH_FAILED_MESSAGE, e);
      throw e;
    }
    catch (Exception e) {
      // Connection and response-shape errors end here, and the caller gets null rather than an
      // exception.
      LogHelper.warn(LOG_TAG, PROFILE_FETCH_FAILED_MESSAGE, e);
     }

    return profile;
  }


  /**
   * Calls the identity point login service for the given identity.
   *
   * @param identity identity whose login credentials are sent
   * @return array of strings with ip id values: {id, fingerprint}
   * @throws InvalidFingerprintException
   * @throws ServiceException
   * @throws SingleSignonException
   */
  public String[] getIdentityFromService(Identity identity) throws InvalidFingerprintException, ServiceException, SingleSignonException, IdentityNotFoundException {
    LogHelper.debug(LOG_TAG, "getIdentityFromService");
    // Thin wrapper. The {id, fingerprint} array and all exceptions come from loginWithDeviceId.
    return loginWithDeviceId(identity);
  }


  /**
   * Registers the identity by sending its login credentials to the service named by
   * getRegistrationFeatureName, with the result filtered to ipid and fprt; returns {id,
   * fingerprint} from processRegisterResponse.
   */
  public String[] getIdentity(Identity identity) throws ServiceException {
    LogHelper.debug(LOG_TAG, "getIdentity");

    EZJSONObject response = null;

    try {
      response = (EZJSONObject) DataRequestBuilder.build(identity.getRegistrationFeatureName()).addFilter("ipid").addFilter("fprt").addParams(identity.getLoginCredentials()).createRequest().execute();

    } catch (Exception e) {
      LogHelper.debug(LOG_TAG, "exception while calling login service", e);
      // Any failure while building or executing the request is reported as
      // ServiceConnectionException, whatever its actual cause.
      throw new ServiceConnectionException("Unable to connect to login service");
    }

    // A null response is passed on, and processRegisterResponse throws ServiceUnknownException for
    // it.
    return processRegisterResponse(response);
  }


  /**
   * Logins the user with his deviceId
   */
  public String[] loginWithDeviceId(Identity identity) throws    InvalidFingerprintException, ServiceConnectionException, ServiceUnknownStatusException, ServiceResponseParseException,ServiceUnknownException,
      SingleSignonException, IdentityNotFoundException {

    LogHelper.debug(LOG_TAG, "Inside loginWithDeviceId()");

    EZJSONObject response = null;


    try {
      // Unlike getIdentity, this uses the login feature name and also marks ipid and fprt as
      // parameter keys through addParamKey.
      response = (EZJSONObject) DataRequestBuilder.build(identity.getLoginFeatureName()).addFilter("ipid").addFilter("fprt").addParamKey("ipid").addParamKey("fprt").addParams(identity.getLoginCredentials()).createRequest().execute();

    } catch (Exception e) {
      LogHelper.debug(LOG_TAG, "exception while calling login service", e);
      throw new ServiceConnectionException("Unable to connect to login service");
    }

    // Checked here and again in processIdentity; in both places a null response becomes
    // ServiceUnknownException.
    if(response==null) {
      throw new ServiceUnknownException("service call returned empty");
    }

    return processIdentity(response, "Envelope.Body.identityPoint_identify_response");
  }


  /**
   * Sends the whole array as one JSON string under linkData to identity_linking, and returns the
   * bestIdentityPointToUse object from a response whose status is "1".
   */
  public JSONObject linkIdentities(JSONArray identityAccounts) throws ServiceConnectionException, ServiceUnknownStatusException {
    JSONObject linkResponse = null;



    HashMap<String, String> contentParams = new HashMap<String, String>();
    contentParams.put("linkData", identityAccounts.toString() );
    try {
      linkResponse = (JSONObject) DataRequestBuilder.build("identity_linking").addParams(contentParams).createRequest().execute();
      LogHelper.debug(LOG_TAG, "Link service response: " + linkResponse);
    } catch (Exception e) {
      throw new ServiceConnectionException("Unable to connect to link service");
    }

    try {
          // A missing or JSON-null status, or any status other than the string "1", throws
          // ServiceUnknownStatusException. A missing bestIdentityPointToUse reaches the same
          // exception through the JSONException catch.
          if (linkResponse.isNull("status")) {
        throw new ServiceUnknownStatusException("Trouble Linking Accounts");
      }
      String status = linkResponse.getString("status");
      if(!"1".equals(status)) {
        throw new ServiceUnknownStatusException("Trouble Linking Accounts");
      }

      JSONObject bestIdentity = linkResponse.getJSONObject("bestIdentityPointToUse");

      return bestIdentity;
    } catch (JSONException e) {
      throw new ServiceUnknownStatusException("issue with service ");
    }

  }

  /**
   * Requests permission for a specific product with credentials by calling the fulfillment service
   *
   * @param identity
   * @param sku
   * @param deviceId
   * @return status code of the permission request
   * @throws ServiceUnknownStatusException
   * @throws ExcessiveRedemptionFulfillmentException
   * @throws InvalidReceiptFulfillmentException
   * @throws ServiceConnectionException
   * @throws InvalidProductFulfillmentException
   * @throws ExpiredReceiptFulfillmentException
   * @throws MediaTokenFulfillmentException
   * @throws InvalidIdentityFulfillmentException
   * @throws ReceiptProcessFulfillmentError
   * @throws FulfillmentException
   */
  public int requestPermission(Identity identity, String sku, String deviceId) throws ServiceUnknownStatusException, ServiceConnectionException, ExcessiveRedemptionFulfillmentException,
      InvalidProductFulfillmentException, ExpiredReceiptFulfillmentException, InvalidReceiptFulfillmentException, MediaTokenFulfillmentException, InvalidIdentityFulfillmentException,
      ReceiptProcessFulfillmentError, FulfillmentException {

    LogHelper.debug(LOG_TAG, "~~~~~~~~~~Inside permission()");

    EZJSONObject response = null;

    String statusCode = null;


    try {
      // The identity id, fingerprint and deviceId are URL-encoded with the one-argument
      // URLEncoder.encode before they are added, and sku is added as passed.
      response = (EZJSONObject) DataRequestBuilder.build(identity.getFulfillmentFeatureName())
          .addParams(identity.getEncodedCredentials())
          .addParam("ipid", URLEncoder.encode(identity.getId()))
          .addParam("fprt", URLEncoder.encode(identity.getFingerprint()))
          .addParam("sku", sku)
          .addParam("deviceId", URLEncoder.encode(deviceId)).createRequest().execute();
    } catch (Exception e) {
      LogHelper.debug(LOG_TAG, "exception while calling fulfilment service", e);
      throw new ServiceConnectionException("Unable to connect to fulfilment service");
    }

    // Read from orderless-fulfillment-response, not from an Envelope.Body path like the other
    // services.
    statusCode = response.getStringAt("orderless-fulfillment-response.status-code.__text__");

    LogHelper.debug(LOG_TAG, " statusCode for permission " + statusCode);

    // Stays at UNPARSED_STATUS_CODE when the string does not parse, and the switch then sends it
    // to the default FulfillmentException.
    int statCode = UNPARSED_STATUS_CODE;

    try {
      statCode = Integer.parseInt(statusCode);
    } catch (Exception e) {
    }

    // The null check comes after the parse attempt, so a null status raises
    // ServiceUnknownStatusException instead of reaching the switch's default.
    if (statusCode == null) {
      throw new ServiceUnknownStatusException("Error while requesting permission " + statusCode);
    } else {
      // Only 0 returns. For example, "-2100" parses to EXCESSIVE_REDEMPTION_CODE and throws
      // ExcessiveRedemptionFulfillmentException naming the sku. -2300 gives
      // ExpiredReceiptFulfillmentException, -2201 gives MediaTokenFulfillmentException, -2200
      // gives ReceiptProcessFulfillmentError and -1000 gives InvalidProductFulfillmentException.
      switch (statCode) {
        case NO_ERROR_CODE:
          return statCode;
        case INVALID_IDENTITY_CODE:
          throw new InvalidIdentityFulfillmentException("Invalid identity error " + sku);
        case PROFILE_ERROR_CODE:
          throw new ExpiredReceiptFulfillmentException("Expired receipt exception " + sku);
        case EXPIRED_RECEIPT_CODE:
          throw new MediaTokenFulfillmentException("Media token error " + sku);
        case MEDIA_TOKEN_ERROR_CODE:
          throw new ReceiptProcessFulfillmentError("Error processing receipt");
        case EXCESSIVE_REDEMPTION_CODE:
          throw new ExcessiveRedemptionFulfillmentException("Excessive redemptions for sku " + sku);
        case GENERIC_ERROR_CODE:
          throw new InvalidProductFulfillmentException("Invalid product for " + sku);
        case INVALID_RECEIPT_CODE:
          throw new InvalidReceiptFulfillmentException("Invalid receipt exception " + sku);
        default:
          throw new FulfillmentException("Error while requesting permission " + statusCode);
      }
    }

  }

  /**
   * Returns normally only when the password_reset_response status parses to 1. Any other or
   * missing status throws a plain Exception carrying the raw status string, and errors from the
   * request itself propagate unwrapped.
   */
  public void resetPassword(String emailAddress) throws Exception {
    LogHelper.debug(LOG_TAG, "Inside resetPassword:");

    EZJSONObject response = null;

    String statusCode = null;

    response = (EZJSONObject) DataRequestBuilder.build("passwordreset")
        .addParam("emailAddress", emailAddress).createRequest().execute();

    statusCode = response.getStringAt("Envelope.Body.password_reset_response.status.code.__text__");
    int statCode = UNPARSED_STATUS_CODE;
    try {
      statCode = Integer.parseInt(statusCode);
    } catch (Exception e) {
    }
    // Success needs no further work, so this branch is empty.
    if (statusCode != null && statCode == STATUS_OK_CODE) {

    } else {
      throw new Exception("exception status code " + statusCode);
    }
  }


  /**
   * Turns a login response into {id, fingerprint}; pathStr names the response element, and the
   * status, identification, id and fingerprint are all read beneath it.
   */
  private String[] processIdentity(EZJSONObject response, String pathStr) throws InvalidFingerprintException, ServiceUnknownStatusException, ServiceResponseParseException,
      SingleSignonException, ServiceUnknownException,IdentityNotFoundException {
    LogHelper.debug(LOG_TAG, "inside processIdentity");

    String statusCode = null;

    if(response==null) {
      throw new ServiceUnknownException("loginResponse is null");
    }
    LogHelper.debug(LOG_TAG, "LOGIN RESPONSE received");
    statusCode = response.getStringAt(pathStr + ".status.code.__text__");
    int statCode = UNPARSED_STATUS_CODE;
    try {
      statCode = Integer.parseInt(statusCode);
    } catch (Exception e) {
    }
    // On status 1, the identification node must exist and hold id and fingerprint objects, and
    // their __text__ values become the result.
    if (statusCode != null && STATUS_ENTITLED_CODE == statCode) {
      // read the identity point from the response
      JSONObject idObj = response.getObjectAt(pathStr + ".identification");
      if (idObj == null) {
        LogHelper.error(LOG_TAG, "issue while parsing response with the identity point");
        throw new ServiceResponseParseException("response is null");
      }
      // id stays null only when getJSONObject("id") throws, because the assignment is then
      // skipped; the error is logged and the null check below reports it.
      String id = null;
      try {

        JSONObject textObj = idObj.getJSONObject("id");
        id = textObj.optString("__text__");
      } catch (JSONException e) {

        LogHelper.debug(LOG_TAG, "error while trying to parse id from response", e);
       }
      String fingerPrint = null;
      try {

        JSONObject textObj = idObj.getJSONObject("fingerprint");
        fingerPrint = textObj.optString("__text__");
      } catch (Exception e) {
        LogHelper.debug(LOG_TAG, "error while trying to parse fingerPrint from response", e);
      }

      if ((id == null) || (fingerPrint == null)) {
        LogHelper.error(LOG_TAG, "issue while parsing response with the identity point");
        throw new ServiceResponseParseException("response is invalid:" + response.toString());
      }

      String[] ipIdValues = new String[]{id, fingerPrint};
      LogHelper.debug(LOG_TAG, "identity values: " + " id: " + id);
      return ipIdValues;
    } else {
      LogHelper.error(LOG_TAG, "identity service status code " + statusCode);
      // -1200 gives SingleSignonException, -1100 gives InvalidFingerprintException and -1000 gives
      // IdentityNotFoundException. A null or non-numeric status hits the UNPARSED case, and any
      // other number becomes ServiceUnknownStatusException whose message is the raw code.
      switch (statCode) {
        case UNPARSED_STATUS_CODE:
          throw new ServiceUnknownStatusException("identity service status code " + statusCode);
        case SINGLE_SIGN_ON_CODE:
          throw new SingleSignonException("Single sign on error");
        case INVALID_CREDENTIALS_CODE:
          throw new InvalidFingerprintException("invalid fingerprint");
        case NOT_FOUND_CODE:
          throw new IdentityNotFoundException("no identity found");

        default:
          throw new ServiceUnknownStatusException(statusCode);

      }
    }

  }


  /**
   * Follows the same steps as processIdentity for identityPoint_create_response, but there are no
   * per-code exceptions: every failing status becomes ServiceUnknownStatusException with the
   * service's detail message attached.
   */
  private String[] processRegisterResponse(EZJSONObject response) throws ServiceUnknownStatusException, ServiceResponseParseException, ServiceUnknownException {
    LogHelper.debug(LOG_TAG, "inside processRegisterResponse:");

    JSONObject idObj = null;
    String statusCode = null;
    // Both slots are filled only when both values are read. A JSONException while reading either
    // one aborts with ServiceResponseParseException before the null check.
    String[] ipIdValues = new String[2];

    if(response==null) {
      throw new ServiceUnknownException("registerResponse is null");
    }
    statusCode = response.getStringAt("Envelope.Body.identityPoint_create_response.status.code.__text__");
    int statCode = UNPARSED_STATUS_CODE;
    try {
      statCode = Integer.parseInt(statusCode);
    } catch (Exception e) {
    }
    if ((statusCode != null) && (STATUS_OK_CODE == statCode)) {
      // read the identity point from the response
      idObj = response.getObjectAt("Envelope.Body.identityPoint_create_response.identification");
      if (idObj == null) {
        LogHelper.error(LOG_TAG, "issue while parsing response with the register point");
        throw new ServiceResponseParseException("response is null");
      }
      String id = null;
      try {

        JSONObject textObj = idObj.getJSONObject("id");
        id = textObj.optString("__text__");
        JSONObject fingerprintObj = idObj.getJSONObject("fingerprint");
        String fingerPrint = fingerprintObj.optString("__text__");
        if ((id == null) || (fingerPrint == null)) {
          // invalid response
        } else {
          ipIdValues[0] = id;
          ipIdValues[1] = fingerPrint;
        }

      } catch (JSONException e) {
        throw new ServiceResponseParseException("unable to parse id and fingerprint");
      }

      // Catches the case where the inner null test skipped the assignment and left the slots null.
      if ((ipIdValues[0] == null) || (ipIdValues[1] == null)) {
        LogHelper.error(LOG_TAG, "issue while parsing response with the identity point");
        throw new ServiceResponseParseException("response is invalid:" + response.toString());
      }
      return ipIdValues;
    } else {
      LogHelper.error(LOG_TAG, "register service status code " + statusCode);
      String message = response.getStringAt("Envelope.Body.identityPoint_create_response.status.detail.message.__text__");

      LogHelper.error(LOG_TAG, "Mesage:" + message);
      throw new ServiceUnknownStatusException("Unknown status:" + statusCode, message);
    }
  }


  /**
   * Checks the feature_findEntitled_response status, then collects the feature names from each
   * context mapping into Feature objects.
   */
  private List<Feature> processFeatureResponse(EZJSONObject response, String featureContextName) throws ServiceUnknownStatusException, ServiceUnknownException, InvalidCredentialsException,
      InvalidFingerprintException, SingleSignonException, ServiceResponseParseException {
    LogHelper.debug(LOG_TAG, "inside processFeatureResponse:");

    JSONArray idObj = null;
    String statusCode = null;
    List<Feature> featureList = new ArrayList<Feature>();

    if (response == null) {
      throw new ServiceUnknownException("featureResponse is null");
    }
    statusCode = response.getStringAt("Envelope.Body.feature_findEntitled_response.status.code.__text__");
    int statCode = UNPARSED_STATUS_CODE;
    try {
      statCode = Integer.parseInt(statusCode);
    } catch (Exception e) {
    }
    // A failing status whose code the switch lists throws. Any other numeric failure code falls
    // out of the switch, and the method goes on to parse features.
    if ((statusCode != null) && (statCode == STATUS_OK_CODE)) {
    } else {
      LogHelper.error(LOG_TAG, "Error in register response with statusCode:" + statusCode);
      String message = response.getStringAt("Envelope.Body.feature_findEntitled_response.status.detail.message.__text__");
      LogHelper.error(LOG_TAG, "Mesage:" + message);
      switch (statCode) {
        case UNPARSED_STATUS_CODE:
          throw new ServiceUnknownStatusException("identity service status code " + statusCode);
        case SINGLE_SIGN_ON_CODE:
          throw new SingleSignonException(message);
        case INVALID_CREDENTIALS_CODE:
          throw new InvalidFingerprintException("fingerprint expired:" + message);
        case NOT_FOUND_CODE:
          throw new InvalidCredentialsException("no identity found");
      }

    }

    // A null array at this path is treated as a parse failure even when the status was a success.
    idObj = response.getArrayAt("Envelope.Body.feature_findEntitled_response.userFeatures."
        + "userFeatureContextMappings");
    if (idObj == null) {
      LogHelper.error(LOG_TAG, "issue while parsing response with the identity point");
      throw new ServiceResponseParseException("response is null");
    }
    // Each mapping sits in its own try, so a malformed entry is logged and skipped. Features added
    // from earlier entries, and from that entry before the error, are kept.
    for (int i = 0; i < idObj.length(); i++) {
      try {
        JSONObject obj = idObj.optJSONObject(i);
        JSONObject userFeatureContextMappingElem = obj.getJSONObject("userFeatureContextMapping");

        JSONArray featuresElem = userFeatureContextMappingElem.getJSONArray("features");
        // Only the first element of features is read, and its feature array holds the feature
        // objects.
        JSONObject featureElem = (JSONObject) featuresElem.get(0);
        JSONArray featureArray = featureElem.getJSONArray("feature");
        for (int j = 0; j < featureArray.length(); j++) {
          LogHelper.debug(LOG_TAG, "feature element: " + (featureArray.getJSONObject(j)).toString());
          String featurename = (featureArray.getJSONObject(j).getJSONObject("name")).optString("__text__");
          LogHelper.debug(LOG_TAG, "feature name: " + featurename);
          // optString yields an empty string when __text__ is absent, so those names are skipped
          // along with empty ones; for example, names "a" and "" add only Feature a.
          if (!"".equals(featurename)) {
            Feature f = new Feature(featurename);
            featureList.add(f);
          }
        }
      } catch (Exception e) {
        LogHelper.debug(LOG_TAG, "error parsing feature", e);
      }

    }
    return featureList;
  }

  /**
   * Queries the entitled-feature service for one context, sending the identity's id params, the
   * context name, the device UUID and the identity's current session key.
   */
  public FeatureBundle getFeatures(Identity identity, String featureContextName) throws ServiceException, InvalidCredentialsException, InvalidFingerprintException, SingleSignonException {
    LogHelper.debug(LOG_TAG, "getFeatures");
    FeatureBundle featureBundle = new FeatureBundle();
    EZJSONObject response = null;

    try {
      String sessionKey = identity.getSessionKey();

      response = (EZJSONObject) DataRequestBuilder.build(identity.getFeatureServiceName())
                                  .addParams(identity.getIdParams())
                                  .addParam("featureContext", featureContextName)
                                  .addParam("deviceId", DeviceHelper.getDeviceUuid())
                                  .addParam("sessionKey", sessionKey).createRequest().execute();

    } catch (Exception e) {
      LogHelper.debug(LOG_TAG, "exception while calling feature service", e);
      throw new ServiceConnectionException("Unable to connect to login service");
    }

    // The session key is extracted before the status is checked. A null response makes
    // extractSessionKey return null, which leaves processFeatureResponse to raise
    // ServiceUnknownException.
    String sessionKey = extractSessionKey(response);

    // A key that is empty or only whitespace (trimmed to empty) leaves the bundle's sessionKey
    // null.
    if (sessionKey != null && !sessionKey.equals("")) {
      featureBundle.setSessionKey(sessionKey);
    }

    List<Feature> features = processFeatureResponse(response, featureContextName);
    featureBundle.setFeatures(features);
    return featureBundle;
  }


  /**
   * Tries identification.signOnRestriction first, then
   * identification.sessionInformation.signOnRestriction. A null value at the first path makes trim
   * throw, and that is caught so the second path is tried.
   */
  private String extractSessionKey(EZJSONObject response) {
    String sessionKey = null;

    try {
      sessionKey = response.getStringAt("Envelope.Body.feature_findEntitled_response.identification.signOnRestriction.sessionKey.__text__");
      sessionKey = sessionKey.trim();
    } catch (Exception e) {
    }

    if (sessionKey == null) {
      try {
        sessionKey = response.getStringAt("Envelope.Body.feature_findEntitled_response.identification.sessionInformation.signOnRestriction.sessionKey.__text__");
        sessionKey = sessionKey.trim();
      } catch (Exception e) {
        LogHelper.error(LOG_TAG, "error retrieving session key:" + e);
      }
    }

    // Logs only whether a key exists, not the key itself.
    LogHelper.debug(LOG_TAG, "sessionKey present: " + (sessionKey != null));
    return sessionKey;
  }


  public static String encodeQueryParams(String url) {
    String newUrl = url;
    if (url != null && url.contains("?")) {

      // StringTokenizer drops empty tokens, and only the first two ?-separated pieces are read, so
      // any text after a second ? is not copied.
      StringTokenizer st = new StringTokenizer(url, "?");
      // first token is the base url
      StringBuffer buffer = new StringBuffer(st.nextToken());

      if (st.hasMoreTokens()) {
        // we have some params.
        buffer.append("?");
        StringTokenizer st2 = new StringTokenizer(st.nextToken(), "&");

        while (st2.hasMoreTokens()) {
          // Only the text between the first and second = of a pair is kept as its value, and a
          // pair with no = still gets a trailing =.
          StringTokenizer st3 = new StringTokenizer(st2.nextToken(), "=");
          // name
          buffer.append(st3.nextToken()).append("=");
          // value
          if (st3.hasMoreTokens()) {
            String encodedVal = Uri.encode(st3.nextToken());
            buffer.append(encodedVal);
          }
          if (st2.hasMoreTokens()) {
            buffer.append("&");
          }
        }
      }

      newUrl = buffer.toString();

    }
    return newUrl;
  }

  /**
   * Builds one parameter map for profileservicesave from the login credentials, the profile
   * properties, and ipid and fprt. Later puts win on duplicate keys, so ipid and fprt override any
   * profile property of the same name.
   */
  public void saveUserProfile(UserProfile profile, UserIdentity identity) throws AtBatException {
    Map<String, String> params = identity.getLoginCredentials();
    params.putAll(profile.getProfilePropertiesMap());
    params.put("ipid", identity.getId());
    params.put("fprt", identity.getFingerprint());

    try {
      EZJSONObject response = (EZJSONObject) DataRequestBuilder.build("profileservicesave").addParams(params).createRequest().execute();

      try {
        EZJSONObject saveResponse = (EZJSONObject) response.getObjectAt("Envelope.Body.profile_save_response");

        String statusCodeStr = saveResponse.getStringAt("status.code.__text__");
        // If the status cannot be parsed, the inner catch logs it and reports the save as failed.
        int statusCode = Integer.parseInt(statusCodeStr);

        // -2000 gives a duplicate-username error, and any other failing status carries the
        // service's detail message.
        if (!ProfileStatus.isSuccess(statusCode)) {

          if (statusCode == DUPLICATE_USER_CODE) {
            throw new AtBatException(AtBatException.ERROR_CODE.PROFILE_SERVICE_DUPLICATE_USER_NAME, "Username is already in use.");
          } else {
            LogHelper.error(LOG_TAG, String.format(PROFILE_SAVE_FAILED_FORMAT, statusCode));

             throw new AtBatException(AtBatException.ERROR_CODE.PROFILE_SERVICE_RESPONSE_STATUS_ERROR, saveResponse.getStringAt("status.detail.message.__text__"));
          }
        }
      } catch (NumberFormatException nfe) {
        LogHelper.debug(LOG_TAG, "Failed to parse status code value to integer.", nfe);
        throw new AtBatException(AtBatException.ERROR_CODE.PROFILE_SERVICE_RESPONSE_STATUS_ERROR, "Failed to parse status code value to integer.");
      }

    } catch (Exception e) {


      // AtBatException from the status checks is rethrown unchanged; only other exceptions, such
      // as request failures, become PROFILE_SERVICE_DATA_FETCH_ERROR.
      if (e instanceof AtBatException) {
        throw (AtBatException)e;
      }

      // generate appropriate error:
      LogHelper.debug(LOG_TAG, PROFILE_CONNECT_ERROR_MESSAGE, e);

      throw new AtBatException(AtBatException.ERROR_CODE.PROFILE_SERVICE_DATA_FETCH_ERROR, "Unabled to connect to profile service for profile save.");
    }

  }

  /**
   * SUBSCRIBER Operations
   */


  public int subscribeOptIn(UserIdentity identity) throws  OptInSubscribeException, ServiceConnectionException {
    EZJSONObject response = null;

    String statusCode = null;


    try {
      // The identity's opt-in subscribe type serves as the service name, and its login credentials
      // are the parameters.
      response = (EZJSONObject) DataRequestBuilder.build(identity.getOptinSubscribeType())
          .addParams(identity.getLoginCredentials())
          .createRequest().execute();
    } catch (Exception e) {
      LogHelper.debug(LOG_TAG, "exception while calling subscribe service", e);
      throw new ServiceConnectionException("Unable to connect to subscribe service");
    }

    statusCode = response.getStringAt("Envelope.Body.subscription_subscribe_response.status.code.__text__");

    LogHelper.debug(LOG_TAG, " statusCode for subscribeResponse " + statusCode);

    int statCode = UNPARSED_STATUS_CODE;

    try {
      statCode = Integer.parseInt(statusCode);
    } catch (Exception e) {
    }

    // Returns 1 on success. A null, non-numeric or other status throws OptInSubscribeException
    // with the message read from status.message, not from the status.detail.message path the
    // register and feature parsers use.
    if ((statusCode != null) && (statCode == STATUS_VALID_CODE)) {
      return statCode;

    } else {
      String message = response.getStringAt("Envelope.Body.subscription_subscribe_response.status.message.__text__");

      throw new OptInSubscribeException(message, "Could not sign up for opt-in offers");
    }
  }

  /**
   * A non-static inner class, so it can be created only through a BamnetRequest instance, as
   * getFeatures does; its fields are public and also exposed through getters and setters.
   */
  public class FeatureBundle {

    public List<Feature> features;
    /**
     * Null unless the feature response carried a non-empty session key.
     */
    public String sessionKey;

    public List<Feature> getFeatures() {
      return features;
    }

    public void setFeatures(List<Feature> features) {
      this.features = features;
    }

    public String getSessionKey() {
      return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
      this.sessionKey = sessionKey;
    }
  }

}
