/*
 * Converts server response text into the app's bean objects in two stages: org.json first checks
 * the text and finds the part to convert, then Gson maps each JSON object onto a bean class. The
 * methods fall into a few shapes. In one the whole text is a single object. In another the whole
 * text is an array of objects. In the rest the wanted object or array sits under a named key
 * ("list", "patients", "records", "record" or "patient") of an outer object. Single-bean methods
 * give null for a null input without logging, and list methods give an empty list in that case.
 */
package com.pelnotro.eyeScope.util;

import com.pelnotro.eyeScope.bean.AdEntity;
import com.pelnotro.eyeScope.bean.AnteriorSegmentDetail;
import com.pelnotro.eyeScope.bean.Citys;
import com.pelnotro.eyeScope.bean.Consultation4List;
import com.pelnotro.eyeScope.bean.Customer;
import com.pelnotro.eyeScope.bean.CustomerDetail;
import com.pelnotro.eyeScope.bean.Department;
import com.pelnotro.eyeScope.bean.DeviceDataConfig;
import com.pelnotro.eyeScope.bean.Dicts;
import com.pelnotro.eyeScope.bean.DiopterDetail;
import com.pelnotro.eyeScope.bean.Encounter;
import com.pelnotro.eyeScope.bean.Encounters;
import com.pelnotro.eyeScope.bean.Examine4List;
import com.pelnotro.eyeScope.bean.FundiDetail;
import com.pelnotro.eyeScope.bean.GeneralExaminationDetail;
import com.pelnotro.eyeScope.bean.GradesDTO;
import com.pelnotro.eyeScope.bean.Group;
import com.pelnotro.eyeScope.bean.Hospital;
import com.pelnotro.eyeScope.bean.Medical;
import com.pelnotro.eyeScope.bean.MedicalDetailDr;
import com.pelnotro.eyeScope.bean.MedicalDetailNew;
import com.pelnotro.eyeScope.bean.MedicalResultList;
import com.pelnotro.eyeScope.bean.MedicalSecondResultList;
import com.pelnotro.eyeScope.bean.OptometryDetail;
import com.pelnotro.eyeScope.bean.OptometryRecognise;
import com.pelnotro.eyeScope.bean.OrganInviteDTO;
import com.pelnotro.eyeScope.bean.Patient;
import com.pelnotro.eyeScope.bean.Report4List;
import com.pelnotro.eyeScope.bean.ReportDetail;
import com.pelnotro.eyeScope.bean.School;
import com.pelnotro.eyeScope.bean.SchoolDTO;
import com.pelnotro.eyeScope.bean.ScreenInterval;
import com.pelnotro.eyeScope.bean.ScreenJobBase;
import com.pelnotro.eyeScope.bean.Search;
import com.pelnotro.eyeScope.bean.SecurityTokens;
import com.pelnotro.eyeScope.bean.SignIn;
import com.pelnotro.eyeScope.bean.StrabismusDetail;
import com.pelnotro.eyeScope.bean.SuperiorDoctor;
import com.pelnotro.eyeScope.bean.TaskResult;
import com.pelnotro.eyeScope.bean.UpdateVersion;
import com.pelnotro.eyeScope.bean.User2OrgDTO;
import com.pelnotro.eyeScope.bean.UserDTO;
import com.pelnotro.eyeScope.bean.VisionScreenerDetail;
import com.pelnotro.eyeScope.bean.VisualChartDetail;
import com.pelnotro.eyeScope.bean.mw.MwLogin;
import com.pelnotro.eyeScope.bean.mw.MwPatient;
import com.pelnotro.eyeScope.bean.mw.MwRecord;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns JSON response strings into bean objects and lists. No method throws: every parse failure
 * is caught, logged through Logger and turned into a null result or an empty or partly filled
 * list. The class keeps no state, and each call builds its own Gson instance, so one parser object
 * can serve any number of calls.
 */
public class ResponseParser {

    /**
     * Expects the whole text to be one JSON object mapped onto SignIn. A top-level array such as
     * "[{...}]" fails the JSONObject step and gives null, just as malformed text does.
     */
    public SignIn parseSignIn(String result) {

        SignIn res = null;
        try {
            if (result != null) {
                // Building the JSONObject checks that the text is a well-formed object before Gson
                // sees it. The object is then turned back into text because Gson is given a String
                // here, not the org.json tree.
                JSONObject jsonObj = new JSONObject(result);
                Gson converter = new Gson();
                // Gson fills the fields whose names match keys. Keys with no matching field are
                // ignored, and fields with no key keep their Java defaults. So valid JSON with
                // unexpected content still yields a non-null bean with empty fields.
                res = converter.fromJson(jsonObj.toString(), SignIn.class);
            }
        } catch (Exception e) {
            // Only the exception's toString, its class name and message, is appended to the log
            // text. The stack trace is not passed on.
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(SignIn)." + e);
            // This is the same null that a null input produces, so a caller can tell a parse
            // failure from a missing response only through this log line.
            return null;
        }
        return res;
    }

    /**
     * Same single-object path as parseSignIn, mapped onto SecurityTokens. Plain non-JSON text,
     * such as an error page, fails in the JSONObject constructor and returns null.
     */
    public SecurityTokens parseSecurityTokens(String result) {

        SecurityTokens res = null;
        try {
            if (result != null) {
                JSONObject jsonObj = new JSONObject(result);
                Gson converter = new Gson();
                // A value whose JSON type does not fit its field, such as text for a numeric
                // field, makes Gson throw here, and the catch below turns that into null.
                res = converter.fromJson(jsonObj.toString(), SecurityTokens.class);
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(SecurityTokens)." + e);
            return null;
        }
        return res;
    }

    /**
     * Maps one top-level JSON object onto UserDTO. The result is non-null only when the text
     * parses as an object and Gson accepts every value it maps.
     */
    public UserDTO parseUserDTO(String result) {

        UserDTO res = null;
        try {
            if (result != null) {
                JSONObject jsonObj = new JSONObject(result);
                Gson converter = new Gson();
                res = converter.fromJson(jsonObj.toString(), UserDTO.class);
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getUserDTO)." + e);
            return null;
        }
        return res;
    }

    /**
     * Maps one top-level JSON object onto UpdateVersion. An array or a bare value at the top level
     * makes the JSONObject constructor throw, giving null.
     */
    public UpdateVersion parseUpdateVersion(String result) {

        UpdateVersion res = null;
        try {
            if (result != null) {
                JSONObject jsonObj = new JSONObject(result);
                Gson converter = new Gson();
                res = converter.fromJson(jsonObj.toString(), UpdateVersion.class);
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getUpdateVersion)." + e);
            return null;
        }
        return res;
    }

    /**
     * Expects the whole text to be a JSON array of objects and converts them in order into a fresh
     * list. For "[{..},{..},5]" the third element makes getJSONObject throw, the catch logs it,
     * and the two beans already added are returned.
     */
    public ArrayList<User2OrgDTO> parseUser2OrgDTOs(String result) {

        ArrayList<User2OrgDTO> res = new ArrayList<User2OrgDTO>();
        try {
            if (result != null) {
                // A top-level object instead of an array throws here before anything is added, so
                // the caller gets an empty list and one log line.
                JSONArray jsonArray = new JSONArray(result);
                Gson converter = new Gson();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    // Each element is serialised again and mapped on its own, so list order
                    // matches array order. No entry is null, because Gson always gets at least
                    // "{}" for an element.
                    res.add(converter.fromJson(obj.toString(), User2OrgDTO.class));
                }
            }
        } catch (Exception e) {
            // The catch does not return, so control falls through and returns the part of the list
            // built before the failing element.
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getUser2OrgDTO)." + e);
        }
        return res;
    }

    /**
     * Top-level array of objects mapped onto SuperiorDoctor in array order. "[]" gives an empty
     * list with no log line, the same as a null input.
     */
    public ArrayList<SuperiorDoctor> parseSuperiorDoctors(String result) {

        ArrayList<SuperiorDoctor> res = new ArrayList<SuperiorDoctor>();
        try {
            if (result != null) {
                JSONArray jsonArray = new JSONArray(result);
                Gson converter = new Gson();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    res.add(converter.fromJson(obj.toString(), SuperiorDoctor.class));
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getSuperiorDoctor)." + e);
        }
        return res;
    }

    /**
     * Top-level array of objects mapped onto OrganInviteDTO. A JSON null element stops the loop,
     * since getJSONObject throws for it, and the beans converted before it are kept.
     */
    public ArrayList<OrganInviteDTO> parseOrganInvites(String result) {

        ArrayList<OrganInviteDTO> res = new ArrayList<OrganInviteDTO>();
        try {
            if (result != null) {
                JSONArray jsonArray = new JSONArray(result);
                Gson converter = new Gson();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    res.add(converter.fromJson(obj.toString(), OrganInviteDTO.class));
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getOrganInviteDTO)." + e);
        }
        return res;
    }

    /**
     * Top-level array of objects mapped onto Group. An outer object wrapping the array is not
     * unwrapped here and yields an empty list.
     */
    public ArrayList<Group> parseDoctorGroups(String result) {

        ArrayList<Group> res = new ArrayList<Group>();
        try {
            if (result != null) {
                JSONArray jsonArray = new JSONArray(result);
                Gson converter = new Gson();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    res.add(converter.fromJson(obj.toString(), Group.class));
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getSelectDoctorsGroups)." + e);
        }
        return res;
    }

    /**
     * Unlike the plain-array parsers, expects an outer object whose "list" key holds the array, as
     * in {"list":[...]}. Other keys of the outer object, such as paging fields, are not read.
     */
    public ArrayList<Medical> parseMedicals(String result) {

        ArrayList<Medical> res = new ArrayList<Medical>();
        try {
            if (result != null) {
                JSONObject jsonObj = new JSONObject(result);
                // getJSONArray throws when "list" is missing or is not an array, which gives an
                // empty, logged result. {"list":[]} also gives an empty list, but without a log
                // line.
                JSONArray jsonArray = jsonObj.getJSONArray("list");
                Gson converter = new Gson();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    res.add(converter.fromJson(obj.toString(), Medical.class));
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getMedicalResultList)." + e);
        }
        return res;
    }

    /**
     * Top-level array mapped onto Hospital, element by element. A top-level object makes the
     * JSONArray constructor throw and returns an empty list.
     */
    public ArrayList<Hospital> parseHospitals(String result) {

        ArrayList<Hospital> res = new ArrayList<Hospital>();
        try {
            if (result != null) {
                JSONArray jsonArray = new JSONArray(result);
                Gson converter = new Gson();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    res.add(converter.fromJson(obj.toString(), Hospital.class));
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getMedicalResultList)." + e);
        }
        return res;
    }

    /**
     * Maps the whole text, one JSON object, onto a single MedicalResultList.
     * parseMedicalResultList handles an array of the same type.
     */
    public MedicalResultList parseMedicalResult(String result) {

        MedicalResultList res = null;
        try {
            if (result != null) {
                JSONObject jsonObj = new JSONObject(result);
                Gson converter = new Gson();
                res = converter.fromJson(jsonObj.toString(), MedicalResultList.class);
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(MedicalResultList)." + e);
            return null;
        }
        return res;
    }

    /**
     * Maps one top-level JSON object onto MedicalDetailDr. The result is null on a null input or
     * on any exception from either parsing stage.
     */
    public MedicalDetailDr parseMedicalDetailDr(String result) {

        MedicalDetailDr res = null;
        try {
            if (result != null) {
                JSONObject jsonObj = new JSONObject(result);
                Gson converter = new Gson();
                res = converter.fromJson(jsonObj.toString(), MedicalDetailDr.class);
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getMedicalDetailDr)." + e);
            return null;
        }
        return res;
    }

    /**
     * Maps one top-level JSON object onto MedicalDetailNew by the same two-stage path as the other
     * single-bean parsers.
     */
    public MedicalDetailNew parseMedicalDetailNew(String result) {

        MedicalDetailNew res = null;
        try {
            if (result != null) {
                JSONObject jsonObj = new JSONObject(result);
                Gson converter = new Gson();
                res = converter.fromJson(jsonObj.toString(), MedicalDetailNew.class);
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getMedicalDetailDr)." + e);
            return null;
        }
        return res;
    }

    /**
     * Array counterpart of parseMedicalResult: the whole text must be a JSON array, and each
     * object becomes one MedicalResultList in array order.
     */
    public ArrayList<MedicalResultList> parseMedicalResultList(String result) {

        ArrayList<MedicalResultList> res = new ArrayList<MedicalResultList>();
        try {
            if (result != null) {
                JSONArray jsonArray = new JSONArray(result);
                Gson converter = new Gson();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    res.add(converter.fromJson(obj.toString(), MedicalResultList.class));
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getMedicalResultList)." + e);
        }
        return res;
    }

    /**
     * Top-level array mapped onto MedicalSecondResultList. A failing element ends the loop, and
     * the beans converted before it are returned.
     */
    public ArrayList<MedicalSecondResultList> parseMedicalSecondResultList(String result) {

        ArrayList<MedicalSecondResultList> res = new ArrayList<MedicalSecondResultList>();
        try {
            if (result != null) {
                JSONArray jsonArray = new JSONArray(result);
                Gson converter = new Gson();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    res.add(converter.fromJson(obj.toString(), MedicalSecondResultList.class));
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getMedicalSecondResultList)." + e);
        }
        return res;
    }

    /**
     * Builds plain maps instead of beans, one HashMap per array element holding only its "id" and
     * "name" values as strings. For [{"id":"1","name":"A"},{"id":"2"}] the result is one map,
     * because the missing "name" in the second element throws and ends the loop.
     */
    public ArrayList<Map<String, String>> parseMedicalTypes(String result) {

        ArrayList<Map<String, String>> res = new ArrayList<Map<String, String>>();
        try {
            if (result != null) {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A fresh map per element keeps each list entry independent. Reusing one map
                    // would leave every entry pointing at the last element's values.
                    Map<String, String> typeMap = new HashMap<String, String>();
                    // getString throws a JSONException when the key is absent, and that is what
                    // stops the loop. The trailing toString on a String returns the same string.
                    String id = jsonArray.getJSONObject(i).getString("id").toString();
                    typeMap.put("id",id);
                    // The element is looked up again by index rather than held in a variable. It
                    // must be an object here as well, or the lookup throws.
                    String name = jsonArray.getJSONObject(i).getString("name").toString();
                    typeMap.put("name", name);
                    // The map is added only after both keys were read, so a failing element never
                    // leaves a half-filled map in the result.
                    res.add(typeMap);
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getMedicalType)." + e);
        }
        return res;
    }

    /**
     * Maps one top-level JSON object onto StrabismusDetail. It returns null for a null input and
     * for text that is not a JSON object.
     */
    public StrabismusDetail parseStrabismusDetail(String result) {

        StrabismusDetail res = null;
        try {
            if (result != null) {
                JSONObject jsonObj = new JSONObject(result);
                Gson converter = new Gson();
                res = converter.fromJson(jsonObj.toString(), StrabismusDetail.class);
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getStrabismusDetailById)." + e);
            return null;
        }
        return res;
    }

    /**
     * Maps one top-level JSON object onto OptometryDetail. A null return means the input was null
     * or parsing failed.
     */
    public OptometryDetail parseOptometryDetail(String result) {
        OptometryDetail res = null;
        try {
            if (result != null) {
                JSONObject jsonObj = new JSONObject(result);
                Gson converter = new Gson();
                res = converter.fromJson(jsonObj.toString(), OptometryDetail.class);
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getOptometryDetailById)." + e);
            return null;
        }
        return res;
    }

    /**
     * Maps one top-level JSON object onto OptometryRecognise. Unknown keys in the response are
     * ignored by Gson and do not cause a failure.
     */
    public OptometryRecognise parseOptometryRecognise(String result) {
        OptometryRecognise res = null;
        try {
            if (result != null) {
                JSONObject jsonObj = new JSONObject(result);
                Gson converter = new Gson();
                res = converter.fromJson(jsonObj.toString(), OptometryRecognise.class);
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getOptometryRecognise)." + e);
            return null;
        }
        return res;
    }

    /**
     * Maps one top-level JSON object onto TaskResult. Any exception in either stage is logged and
     * turns into null.
     */
    public TaskResult parseTaskResult(String result) {

        TaskResult res = null;
        try {
            if (result != null) {
                JSONObject jsonObj = new JSONObject(result);
                Gson converter = new Gson();
                res = converter.fromJson(jsonObj.toString(), TaskResult.class);
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getMedicalDetailDr)." + e);
            return null;
        }
        return res;
    }

    /**
     * Reads the array under the "list" key of an outer object and maps each element onto
     * Report4List. {"total":3} with no "list" key throws and returns an empty list.
     */
    public ArrayList<Report4List> parseReportList(String result) {

        ArrayList<Report4List> res = new ArrayList<Report4List>();
        try {
            if (result != null) {
                JSONObject jsonObj    = new JSONObject(result);
                JSONArray  jsonArray  = jsonObj.getJSONArray("list");
                Gson converter    = new Gson();

                // Items are appended in array order, so the list index matches the element's
                // position inside "list" up to the first failure.
                for (int i = 0; i < jsonArray.length(); i++){
                    JSONObject obj = jsonArray.getJSONObject(i);
                    res.add(converter.fromJson(obj.toString(), Report4List.class));
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getReportList)." + e);
        }
        return res;
    }

    /**
     * Maps one top-level JSON object onto ReportDetail. Unlike parseReportList, there is no "list"
     * unwrapping here.
     */
    public ReportDetail parseReportDetail(String result) {

        ReportDetail res = null;
        try {
            if (result != null) {
                JSONObject jsonObj    = new JSONObject(result);
                Gson converter    = new Gson();
                res = converter.fromJson(jsonObj.toString(), ReportDetail.class);
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getReportDetail)." + e);
            return null;
        }
        return res;
    }

    /**
     * Maps one top-level JSON object onto Search. The returned bean is built fresh on each call,
     * so callers never share it.
     */
    public Search parseSearch(String result) {

        Search res = null;
        try {
            if (result != null) {
                JSONObject jsonObj    = new JSONObject(result);
                Gson converter    = new Gson();
                res = converter.fromJson(jsonObj.toString(), Search.class);
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getSearch)." + e);
            return null;
        }
        return res;
    }

    /**
     * Array counterpart of parseSignIn: the whole text must be a JSON array of objects, each
     * becoming a SignIn. A single object at the top level gives an empty list.
     */
    public ArrayList<SignIn> parseSignIns(String result) {

        ArrayList<SignIn> res = new ArrayList<SignIn>();
        try {
            if (result != null) {
                JSONArray jsonArray = new JSONArray(result);
                Gson converter    = new Gson();

                for (int i = 0; i < jsonArray.length(); i++){
                    JSONObject obj = jsonArray.getJSONObject(i);
                    res.add(converter.fromJson(obj.toString(), SignIn.class));
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getQuerySignIn)." + e);
        }
        return res;
    }

    /**
     * Reads the array under the "list" key of the outer object and maps each element onto
     * Examine4List. For {"list":[{..},"x"]} only the first element is returned.
     */
    public ArrayList<Examine4List> parseExamine4Lists(String result) {

        ArrayList<Examine4List> res = new ArrayList<Examine4List>();
        try {
            if (result != null) {
                JSONObject jsonObj    = new JSONObject(result);
                JSONArray  jsonArray  = jsonObj.getJSONArray("list");
                Gson converter    = new Gson();

                for (int i = 0; i < jsonArray.length(); i++){
                    JSONObject obj = jsonArray.getJSONObject(i);
                    res.add(converter.fromJson(obj.toString(), Examine4List.class));
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getExamine4List)." + e);
        }
        return res;
    }

    /**
     * Reads the array under the "list" key and maps each element onto Consultation4List. A
     * top-level array without the wrapper object fails at once and returns an empty list.
     */
    public ArrayList<Consultation4List> parseConsultations(String result) {

        ArrayList<Consultation4List> res = new ArrayList<Consultation4List>();
        try {
            if (result != null) {
                JSONObject jsonObj    = new JSONObject(result);
                JSONArray  jsonArray  = jsonObj.getJSONArray("list");
                Gson converter    = new Gson();

                for (int i = 0; i < jsonArray.length(); i++){
                    JSONObject obj = jsonArray.getJSONObject(i);
                    res.add(converter.fromJson(obj.toString(), Consultation4List.class));
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getConsultation4List)." + e);
        }
        return res;
    }

    /**
     * Top-level array mapped onto Citys, element by element, in array order.
     */
    public ArrayList<Citys> parseCitys(String result) {

        ArrayList<Citys> res = new ArrayList<Citys>();
        try {
            if (result != null) {
                JSONArray jsonArray = new JSONArray(result);
                Gson converter = new Gson();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    res.add(converter.fromJson(obj.toString(), Citys.class));
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getCitysList)." + e);
        }
        return res;
    }

    /**
     * Top-level array mapped onto Department. An element whose values do not fit the bean's field
     * types ends the loop, and the earlier entries are kept.
     */
    public ArrayList<Department> parseDepartments(String result) {

        ArrayList<Department> res = new ArrayList<Department>();
        try {
            if (result != null) {
                JSONArray jsonArray = new JSONArray(result);
                Gson converter = new Gson();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    res.add(converter.fromJson(obj.toString(), Department.class));
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getDepartments)." + e);
        }
        return res;
    }

    /**
     * Top-level array mapped onto Dicts. Both a null input and "[]" give an empty list, but only a
     * parse failure is logged.
     */
    public ArrayList<Dicts> parseDicts(String result) {

        ArrayList<Dicts> res = new ArrayList<Dicts>();
        try {
            if (result != null) {
                JSONArray jsonArray = new JSONArray(result);
                Gson converter = new Gson();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    res.add(converter.fromJson(obj.toString(), Dicts.class));
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getDictsList)." + e);
        }
        return res;
    }

    /**
     * Reads the array under the "list" key and maps each element onto SchoolDTO. parseSchools uses
     * the same wrapper shape for the School type.
     */
    public ArrayList<SchoolDTO> parseSchoolDTOs(String result) {

        ArrayList<SchoolDTO> res = new ArrayList<SchoolDTO>();
        try {
            if (result != null) {

                JSONObject jsonObj    = new JSONObject(result);
                JSONArray  jsonArray  = jsonObj.getJSONArray("list");
                Gson converter    = new Gson();

                for (int i = 0; i < jsonArray.length(); i++){
                    JSONObject obj = jsonArray.getJSONObject(i);
                    res.add(converter.fromJson(obj.toString(), SchoolDTO.class));
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getSchoolDTOList)." + e);
        }
        return res;
    }

    /**
     * Reads the array under the "list" key and maps each element onto School. For
     * {"list":[{..},{..}]} the result has two entries.
     */
    public ArrayList<School> parseSchools(String result) {

        ArrayList<School> res = new ArrayList<School>();
        try {
            if (result != null) {

                JSONObject jsonObj    = new JSONObject(result);
                JSONArray  jsonArray  = jsonObj.getJSONArray("list");
                Gson converter    = new Gson();

                for (int i = 0; i < jsonArray.length(); i++){
                    JSONObject obj = jsonArray.getJSONObject(i);
                    res.add(converter.fromJson(obj.toString(), School.class));
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getSchoolsList)." + e);
        }
        return res;
    }

    /**
     * Maps one top-level JSON object onto ScreenInterval. It returns null for a null input or any
     * parsing exception.
     */
    public ScreenInterval parseScreenInterval(String result) {
        ScreenInterval res = null;
        try {
            if (result != null) {
                JSONObject jsonObj = new JSONObject(result);
                Gson converter = new Gson();
                res = converter.fromJson(jsonObj.toString(), ScreenInterval.class);
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getScreenInterval)." + e);
            return null;
        }
        return res;
    }

    /**
     * Top-level array mapped onto ScreenJobBase. An outer object wrapping the array is not
     * unwrapped and yields an empty list.
     */
    public ArrayList<ScreenJobBase> parseScreenJobBases(String result) {

        ArrayList<ScreenJobBase> res = new ArrayList<ScreenJobBase>();
        try {
            if (result != null) {
                JSONArray jsonArray = new JSONArray(result);
                Gson converter = new Gson();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    res.add(converter.fromJson(obj.toString(), ScreenJobBase.class));
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getScreenJobBaseList)." + e);
        }
        return res;
    }

    /**
     * Top-level array mapped onto AdEntity. A JSON null element stops the loop, and the items
     * converted before it are returned.
     */
    public ArrayList<AdEntity> parseAdEntities(String result) {

        ArrayList<AdEntity> res = new ArrayList<AdEntity>();
        try {
            if (result != null) {
                JSONArray jsonArray = new JSONArray(result);
                Gson converter = new Gson();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    res.add(converter.fromJson(obj.toString(), AdEntity.class));
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getAdListByType)." + e);
        }
        return res;
    }

    /**
     * Maps one top-level JSON object onto VisualChartDetail. The text is parsed twice, once by
     * org.json and once by Gson.
     */
    public VisualChartDetail parseVisualChartDetail(String result) {

        VisualChartDetail res = null;
        try {
            if (result != null) {
                JSONObject jsonObj    = new JSONObject(result);
                Gson converter    = new Gson();
                res = converter.fromJson(jsonObj.toString(), VisualChartDetail.class);
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getVisualChartDetailById)." + e);
            return null;
        }
        return res;
    }

    /**
     * Maps one top-level JSON object onto AnteriorSegmentDetail. The result is null when the text
     * is not a JSON object.
     */
    public AnteriorSegmentDetail parseAnteriorSegmentDetail(String result) {

        AnteriorSegmentDetail res = null;
        try {
            if (result != null) {
                JSONObject jsonObj = new JSONObject(result);
                Gson converter = new Gson();
                res = converter.fromJson(jsonObj.toString(), AnteriorSegmentDetail.class);
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getAnteriorSegmentDetailById)." + e);
            return null;
        }
        return res;
    }

    /**
     * Maps one top-level JSON object onto DiopterDetail. A value of the wrong JSON type for its
     * field makes Gson throw, which gives null.
     */
    public DiopterDetail parseDiopterDetail(String result) {

        DiopterDetail res = null;
        try {
            if (result != null) {
                JSONObject jsonObj = new JSONObject(result);
                Gson converter = new Gson();
                res = converter.fromJson(jsonObj.toString(), DiopterDetail.class);
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getDiopterDetailById)." + e);
            return null;
        }
        return res;
    }

    /**
     * Maps one top-level JSON object onto FundiDetail by the same two-stage path as the other
     * detail parsers.
     */
    public FundiDetail parseFundiDetail(String result) {

        FundiDetail res = null;
        try {
            if (result != null) {
                JSONObject jsonObj = new JSONObject(result);
                Gson converter = new Gson();
                res = converter.fromJson(jsonObj.toString(), FundiDetail.class);
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getFundiDetailById)." + e);
            return null;
        }
        return res;
    }

    /**
     * Expects a JSON array and maps only its first element onto CustomerDetail, ignoring any later
     * elements. "[]" gives null, and so does a first element that is not an object.
     * parseCustomerDetail handles the case where the text is the object itself.
     */
    public CustomerDetail parseFirstCustomerDetail(String result) {

        CustomerDetail res = null;
        try {
            if (result != null) {
                JSONArray  jsonArray = new JSONArray(result);
                // Index 0 is read without a length check, so an empty array throws a JSONException
                // here, and the catch turns it into null.
                JSONObject jsonObj = jsonArray.getJSONObject(0);
                Gson converter = new Gson();
                res = converter.fromJson(jsonObj.toString(), CustomerDetail.class);
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getCustomerDetailById)." + e);
            return null;
        }
        return res;
    }

    /**
     * Maps one top-level JSON object onto VisionScreenerDetail. It returns null for a null input
     * and for any failure.
     */
    public VisionScreenerDetail parseVisionScreenerDetail(String result) {

        VisionScreenerDetail res = null;
        try {
            if (result != null) {
                JSONObject jsonObj   = new JSONObject(result);
                Gson converter   = new Gson();
                res = converter.fromJson(jsonObj.toString(), VisionScreenerDetail.class);
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getVisionScreenerDetailById)." + e);
            return null;
        }
        return res;
    }

    /**
     * Reads the array under the "list" key and maps each element onto Customer. parseCustomer
     * handles a single customer object.
     */
    public ArrayList<Customer> parseCustomers(String result) {

        ArrayList<Customer> res = new ArrayList<Customer>();
        try {
            if (result != null) {
                JSONObject jsonObj    = new JSONObject(result);
                JSONArray  jsonArray  = jsonObj.getJSONArray("list");
                Gson converter    = new Gson();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    res.add(converter.fromJson(obj.toString(), Customer.class));
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getCustomerList)." + e);
        }
        return res;
    }

    /**
     * Maps one top-level JSON object onto Customer. The text must be the object itself, not a
     * {"list":...} wrapper.
     */
    public Customer parseCustomer(String result) {

        Customer res = null;
        try {
            if (result != null) {
                JSONObject jsonObj    = new JSONObject(result);
                Gson converter = new Gson();
                res = converter.fromJson(jsonObj.toString(), Customer.class);
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getCustomer)." + e);
            return null;
        }
        return res;
    }

    /**
     * Maps one top-level JSON object onto CustomerDetail. A top-level array, the shape
     * parseFirstCustomerDetail accepts, makes the JSONObject constructor throw, giving null.
     */
    public CustomerDetail parseCustomerDetail(String result) {

        CustomerDetail res = null;
        try {
            if (result != null) {
                JSONObject jsonObj    = new JSONObject(result);
                Gson converter = new Gson();
                res = converter.fromJson(jsonObj.toString(), CustomerDetail.class);
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getCustomerDetailById)." + e);
            return null;
        }
        return res;
    }

    /**
     * Reads the array under the "list" key and maps each element onto Encounters. A missing key
     * gives an empty list with a log line.
     */
    public ArrayList<Encounters> parseEncounters(String result) {

        ArrayList<Encounters> res = new ArrayList<Encounters>();
        try {
            if (result != null) {
                JSONObject jsonObj    = new JSONObject(result);
                JSONArray  jsonArray  = jsonObj.getJSONArray("list");
                Gson converter    = new Gson();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    res.add(converter.fromJson(obj.toString(), Encounters.class));
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getEncountersList)." + e);
        }
        return res;
    }

    /**
     * Maps one top-level JSON object onto Encounter. It behaves the same as parseEncounterDetail
     * apart from the text it logs.
     */
    public Encounter parseEncounter(String result) {

        Encounter res = null;
        try {
            if (result != null) {
                JSONObject jsonObj    = new JSONObject(result);
                Gson converter = new Gson();
                res = converter.fromJson(jsonObj.toString(), Encounter.class);
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getEncounter)." + e);
            return null;
        }
        return res;
    }

    /**
     * Takes the same single-object path onto Encounter as parseEncounter. The two differ only in
     * the label written to the log.
     */
    public Encounter parseEncounterDetail(String result) {

        Encounter res = null;
        try {
            if (result != null) {
                JSONObject jsonObj    = new JSONObject(result);
                Gson converter = new Gson();
                res = converter.fromJson(jsonObj.toString(), Encounter.class);
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getEncounterDetailById)." + e);
            return null;
        }
        return res;
    }

    /**
     * Maps one top-level JSON object onto GeneralExaminationDetail. It returns null for a null
     * input or any parse exception.
     */
    public GeneralExaminationDetail parseGeneralExaminationDetail(String result) {

        GeneralExaminationDetail res = null;
        try {
            if (result != null) {
                JSONObject jsonObj    = new JSONObject(result);
                Gson converter = new Gson();
                res = converter.fromJson(jsonObj.toString(), GeneralExaminationDetail.class);
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getGeneralExaminationDetailById)." + e);
            return null;
        }
        return res;
    }

    /**
     * Maps one top-level JSON object onto DeviceDataConfig. Fields missing from the JSON keep
     * their Java defaults rather than causing a failure.
     */
    public DeviceDataConfig parseDeviceDataConfig(String result) {

        DeviceDataConfig res = null;
        try {
            if (result != null) {
                JSONObject jsonObj    = new JSONObject(result);
                Gson converter = new Gson();
                res = converter.fromJson(jsonObj.toString(), DeviceDataConfig.class);
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getDeviceDataConfig)." + e);
            return null;
        }
        return res;
    }

    /**
     * Top-level array mapped onto GradesDTO in array order. A non-object element stops conversion
     * at that index.
     */
    public ArrayList<GradesDTO> parseGradesDTOs(String result) {

        ArrayList<GradesDTO> res = new ArrayList<GradesDTO>();
        try {
            if (result != null) {
                JSONArray jsonArray = new JSONArray(result);
                Gson converter    = new Gson();
                for (int i = 0; i < jsonArray.length(); i++){
                    JSONObject obj = jsonArray.getJSONObject(i);
                    res.add(converter.fromJson(obj.toString(), GradesDTO.class));
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getGradesDTOList)." + e);
        }
        return res;
    }

    /**
     * Maps one top-level JSON object onto Patient. Unlike parseMwPatient, it does not unwrap a
     * "patient" key.
     */
    public Patient parsePatient(String result) {

        Patient res = null;
        try {
            if (result != null) {
                JSONObject jsonObj    = new JSONObject(result);
                Gson converter    = new Gson();
                res = converter.fromJson(jsonObj.toString(), Patient.class);
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getPatient)." + e);
            return null;
        }
        return res;
    }

    /**
     * The bean lies under the "record" key of the outer object, as in {"record":{...}}, and the
     * other outer keys are not read. A missing key, or {"record":null}, makes getJSONObject throw
     * and gives null.
     */
    public MwRecord parseMwRecord(String result) {

        MwRecord res = null;
        try {
            if (result != null) {
                JSONObject jsonObjA   = new JSONObject(result);
                // Only the inner object is serialised again and handed to Gson, so the MwRecord
                // fields must match the keys of the record itself, not the wrapper's.
                JSONObject jsonObj    = jsonObjA.getJSONObject("record");
                Gson converter    = new Gson();
                res = converter.fromJson(jsonObj.toString(), MwRecord.class);
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getRecordContent)." + e);
            return null;
        }
        return res;
    }

    /**
     * Reads the array under the "patients" key and maps each element onto MwPatient. For
     * {"patients":[{..},{..}]} the result has two entries, and a missing key gives an empty list.
     */
    public ArrayList<MwPatient> parseMwPatients(String result) {

        ArrayList<MwPatient> res = new ArrayList<MwPatient>();
        try {
            if (result != null) {
                JSONObject jsonObj    = new JSONObject(result);
                // getJSONArray throws when "patients" is absent or not an array, so the list
                // returned stays empty.
                JSONArray  jsonArray  = jsonObj.getJSONArray("patients");
                Gson converter    = new Gson();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    res.add(converter.fromJson(obj.toString(), MwPatient.class));
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getMwPatients)." + e);
        }
        return res;
    }

    /**
     * Unwraps the object under the "patient" key and maps it onto MwPatient. When that key is
     * absent or not an object, the result is null.
     */
    public MwPatient parseMwPatient(String result) {

        MwPatient res = null;
        try {
            if (result != null) {
                JSONObject jsonObjA   = new JSONObject(result);
                JSONObject jsonObj    = jsonObjA.getJSONObject("patient");
                Gson converter    = new Gson();
                res = converter.fromJson(jsonObj.toString(), MwPatient.class);
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(addMwPatient)." + e);
            return null;
        }
        return res;
    }

    /**
     * Reads the array under the "records" key and maps each element onto MwRecord in array order.
     * parseMwRecord uses the singular "record" key for one item.
     */
    public ArrayList<MwRecord> parseMwRecords(String result) {

        ArrayList<MwRecord> res = new ArrayList<MwRecord>();
        try {
            if (result != null) {
                JSONObject jsonObj   = new JSONObject(result);
                JSONArray  jsonArray = jsonObj.getJSONArray("records");
                Gson converter   = new Gson();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    res.add(converter.fromJson(obj.toString(), MwRecord.class));
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getMwRecord)." + e);
        }
        return res;
    }

    /**
     * Follows the same path as parseMwRecord, unwrapping the "record" key onto MwRecord. Only the
     * label written on failure differs.
     */
    public MwRecord parseAddedMwRecord(String result) {

        MwRecord res = null;
        try {
            if (result != null) {
                JSONObject jsonObjA   = new JSONObject(result);
                JSONObject jsonObj    = jsonObjA.getJSONObject("record");
                Gson converter    = new Gson();
                res = converter.fromJson(jsonObj.toString(), MwRecord.class);
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(addMwRecord)." + e);
            return null;
        }
        return res;
    }

    /**
     * Maps the whole response object onto MwLogin with no key unwrapping, unlike the other Mw
     * parsers. It returns null when the text is not a JSON object.
     */
    public MwLogin parseMwLogin(String result) {

        MwLogin res = null;
        try {
            if (result != null) {
                JSONObject jsonObj    = new JSONObject(result);
                Gson converter = new Gson();
                res = converter.fromJson(jsonObj.toString(), MwLogin.class);
            }
        } catch (Exception e) {
            Logger.getInstance().error(ResponseParser.class, "Error parsing results(getMwLogin)." + e);
            return null;
        }
        return res;
    }

}
