/*
 * Parses the two JSON reply shapes into result objects. When a required key is missing or the text
 * is not a JSON object, it returns null instead of throwing.
 */
package com.f.a.a.b.flow;

import com.f.a.a.b.result.CheckUserResult;
import com.f.a.a.b.result.FullResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json parser.
 *
 */
public class JsonParser
{
	/**
	 * Parse check user result.
	 *
	 * @param json
	 * 		json string.
	 *
	 * @return check user result.
	 */
	public static CheckUserResult parseCheckUserResult(String json)
	{
		CheckUserResult result = new CheckUserResult();

		try
		{
			JSONObject jsonObject = new JSONObject(json);

			// Both rescode and resmsg are required; getString throws when either key is absent,
			// and the catch turns that into a null result.
			result.setResCode(jsonObject.getString("rescode"));

			result.setResMsg(jsonObject.getString("resmsg"));
		}
		catch (JSONException e)
		{
			result = null;

			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Parse flow info.
	 *
	 * @param json
	 * 		flow info json.
	 *
	 * @return full response.
	 */
	public static FullResponse parseFlowInfoResult(String json)
	{
		FullResponse result = new FullResponse();

		try
		{
			JSONObject jsonObject = new JSONObject(json);

			String resCode = jsonObject.getString("rescode");

			result.setResCode(resCode);
			result.setResMsg(jsonObject.getString("resmsg"));

			// Data is read only for "0000", must then be a JSON array, and is kept as its JSON
			// text. Any other rescode leaves data unset, which FlowInfoCallback reads as no data.
			if (resCode.equals("0000"))
			{
				JSONArray array = jsonObject.getJSONArray("data");

				result.setData(array.toString());
			}
		}
		catch (JSONException e)
		{
			result = null;

			e.printStackTrace();
		}

		return result;
	}

}
