/*
 * Holds one server response: its HTTP-style status and at most one payload, a JSON object, a JSON
 * array or plain text, chosen by which constructor is used, so getters for the other forms return
 * null.
 */
package app.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiResult
{
    private int status;
    private JSONArray array;
    private JSONObject json;
    private String text;

    public ApiResult(JSONObject json, int status){
        this.json = json;
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public JSONArray getArray() {
        return array;
    }

    public JSONObject getJson() {
        return json;
    }

    public String getText() {
        return text;
    }

    public ApiResult(JSONArray array, int status){
        this.array = array;
        this.status = status;
    }

    /**
     * Status-only result, where every payload getter returns null.
     */
    public ApiResult(int status){
        this.json = null;
        this.array = null;
        this.status = status;
    }

    public ApiResult(String text, int status)
    {
        this.text = text;
        this.status = status;
    }
}
