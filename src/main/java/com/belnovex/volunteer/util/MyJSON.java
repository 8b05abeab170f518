/*
 * Turns response strings from the server into plain values, entity objects, lists, a map or a
 * Bundle for the rest of the app. Every method is static and keeps no state; the only shared
 * member is the log tag. Most methods parse the string into a JSONObject, step into its "data"
 * member, and copy each key only when has() reports it, so an absent key leaves the entity's or
 * array's default in place. Exceptions are caught inside each method, so callers get null, a
 * partly filled array or an empty string instead of an exception. ActTempleResult also needs a
 * Context to read a string resource and formats timestamps through TimeUtil.
 */
package com.belnovex.volunteer.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.belnovex.volunteer.R;
import com.belnovex.volunteer.entity.ActInfo;
import com.belnovex.volunteer.entity.ActTempletInfo;
import com.belnovex.volunteer.entity.ActTypeInfo;
import com.belnovex.volunteer.entity.AppraiseBaseInfo;
import com.belnovex.volunteer.entity.CmtInfo;
import com.belnovex.volunteer.entity.ContentInfo;
import com.belnovex.volunteer.entity.EnteredInfo;
import com.belnovex.volunteer.entity.FollowInfo;
import com.belnovex.volunteer.entity.MyInfo;
import com.belnovex.volunteer.entity.NewVersionInfo;
import com.belnovex.volunteer.entity.OrgInfo;
import com.belnovex.volunteer.entity.SkillInfo;
import com.belnovex.volunteer.entity.StreetInfo;
import com.belnovex.volunteer.entity.UserInfo;
import com.belnovex.volunteer.entity.WaresInfo;
import com.belnovex.volunteer.tree.Bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 此类作为从服务器返回的json的处理工具类
 * 
 */
public class MyJSON {
	/**
	 * Log tag shared by the Log.d calls below; those calls print whole parsed objects or arrays to
	 * the debug log.
	 */
	private static final String tag = "tag";

	/**
	 * 注册验证码、找回密码后验证码<br>
	 * 判断怎么返回的有没有验证码
	 * 
	 * @param result 服务器返回的json字符或其它网络字符
	 * @return String[0]错误码String数组<br>
	 *         String[1]验证码
	 */
	public static String[] registerVerifyResult(String result) {
		String error_code = null;
		String verify_code = null;
		String data = null;
		// Both slots start null and each is filled only when its key exists. A response with
		// "error_code" but no "data" returns [code, null]; input that cannot be parsed returns
		// [null, null], because the exception is only printed.
		String[] strs = new String[2];
		try {
			JSONObject json = new JSONObject(result);
			if (json.has("error_code")) {
				error_code = json.getString("error_code");
				strs[0] = error_code;
			}
			if (json.has("data")) {
				data = json.getString("data");
				// "data" is fetched with getString and parsed a second time. This accepts either a
				// nested object, whose getString result is its JSON text, or a JSON-encoded
				// string. If data is plain text rather than JSON, this line throws and the array
				// comes back with only [0] set.
				JSONObject jsons = new JSONObject(data);
				if (jsons.has("verify_code")) {
					verify_code = jsons.getString("verify_code");
					strs[1] = verify_code;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strs;
	}

	/**
	 * 对服务器返回进行处理，只有错误码领域的
	 * 
	 * @param result 服务器返回的json字符或其它网络字符
	 * @return 错误码，无返回时为空字符串
	 */
	public static String onlyOneResult(String result) {
		// Starts as "" rather than null, so the method returns "" both when parsing fails and when
		// "error_code" is absent.
		String strs = "";
		String error_code = null;
		try {
			JSONObject json = new JSONObject(result);
			Log.d(tag, json.toString());
			if (json.has("error_code")) {
				// getString also returns numeric values as text, so {"error_code":0} gives "0".
				error_code = json.getString("error_code");
				strs = error_code;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strs;
	}

	/**
	 * 对服务器返回进行处理，有错误码领域和消息域的
	 * 
	 * @param result 服务器返回的json字符或其它网络字符
	 * @return String[0]错误码，String[1]消息
	 */
	public static String[] codeMessageResult(String result) {
		String error_code = null;
		String msg = null;
		// Same two-slot pattern as registerVerifyResult. The array itself stays non-null even when
		// parsing throws, so a failed parse looks like a response with neither field.
		String[] strs = new String[2];
		try {
			JSONObject json = new JSONObject(result);
			if (json.has("error_code")) {
				error_code = json.getString("error_code");
				strs[0] = error_code;
			}
			if (json.has("message")) {
				msg = json.getString("message");
				strs[1] = msg;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strs;
	}

	/**
	 * 有领域 username、name、groupid、total_score、score<br>
	 * 用户登陆
	 * 
	 * @param result 服务器返回的json字符或其它网络字符
	 * @return 集成UserInfo实体类
	 */
	public static UserInfo userLoginResult(String result) {
		// The entity is created first so that missing keys keep UserInfo's defaults. It is
		// replaced with null when "data" is absent or when any read throws, so callers never
		// receive a half-filled login.
		UserInfo uInfo = new UserInfo();
		try {
			JSONObject json = new JSONObject(result);
			if (json.has("data")) {
				// As in registerVerifyResult, "data" is read as text and parsed again, so it may
				// arrive as an object or as a JSON string.
				JSONObject jsons = new JSONObject(json.getString("data"));
				if (jsons.has("username")) {
					uInfo.setUsername(jsons.getString("username"));
				}
				if (jsons.has("name")) {
					uInfo.setName(jsons.getString("name"));
				}
				if (jsons.has("groupid")) {
					// getInt throws when the value cannot be read as a number, for example "abc".
					// The catch then discards the whole user, not just this field.
					uInfo.setGroupid(jsons.getInt("groupid"));
				}
				if (jsons.has("total_score")) {
					uInfo.setTotal_score(jsons.getInt("total_score"));
				}
				if (jsons.has("score")) {
					uInfo.setScore(jsons.getInt("score"));
				}
				if (jsons.has("photo")) {
					// The server key "photo" goes into setPhoto_path. The remaining ids are read
					// as ints.
					uInfo.setPhoto_path(jsons.getString("photo"));
				}
				if (jsons.has("user_id")) {
					uInfo.setUser_id(jsons.getInt("user_id"));
				}
				if (jsons.has("user_type_id")) {
					uInfo.setUser_type_id(jsons.getInt("user_type_id"));
				}
				if (jsons.has("ret_id")) {
					uInfo.setRet_id(jsons.getInt("ret_id"));
				}
			} else {
				uInfo = null;
			}
		} catch (Exception e) {
			uInfo = null;
			e.printStackTrace();
		}
		return uInfo;
	}

	/**
	 * 有领域 org_id、org_pid、org_name<br>
	 * 组织结构
	 * 
	 * @param result 服务器返回的json字符或其它网络字符
	 * @return 组织结构集合
	 */
	public static List<Bean> OrgResult(String result) {
		// The list stays null unless data.content_arr exists. Null therefore means missing keys or
		// a parse failure, while an empty content_arr gives an empty list.
		List<Bean> list = null;
		Bean bean;
		JSONObject json;
		JSONObject jsonobj;
		JSONArray jsons;
		try {
			json = new JSONObject(result);
			if (json.has("data")) {
				// Here "data" must be a real object. getJSONObject throws on a string value, which
				// ends in a null result.
				jsonobj = json.getJSONObject("data");
				if (jsonobj.has("content_arr")) {
					list = new ArrayList<Bean>();
					jsons = jsonobj.getJSONArray("content_arr");
					Log.d(tag, jsons.toString());
					// Elements are added in array order, and an element missing all three keys is
					// still added as a default Bean. org_id and org_pid go into setId and setpId,
					// and org_name into setLabel.
					for (int i = 0; i < jsons.length(); i++) {
						bean = new Bean();
						JSONObject json_obj = jsons.getJSONObject(i);
						if (json_obj.has("org_id")) {
							bean.setId(json_obj.getInt("org_id"));
						}
						if (json_obj.has("org_pid")) {
							bean.setpId(json_obj.getInt("org_pid"));
						}
						if (json_obj.has("org_name")) {
							bean.setLabel(json_obj.getString("org_name"));
						}
						list.add(bean);
					}
				}
			}
		} catch (Exception e) {
			// Any failure drops the entries already parsed, so the caller sees null rather than a
			// partial list.
			list = null;
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * <li>有领域 street_id、street_name s</li><br>
	 * <li>cmt_id、cmt_name</li><br>
	 * <li>ret_id、ret_name</li><br>
	 * 街道、社区、助人单位
	 * 
	 * @param result 服务器返回的json字符或其它网络字符
	 * @return 集合
	 */
	public static HashMap<String, List> StreetCmtResult(String result) {
		// The map starts non-null. Each section is put under its own key ("street", "cmt",
		// "contentList") only when its array is present, so a missing section shows up as a
		// missing key rather than an empty list.
		HashMap<String, List> map = new HashMap<String, List>();
		JSONObject json;
		JSONObject jsonobj;

		try {
			json = new JSONObject(result);
			// Without "data" the map becomes null. The catch below does not reset the map, so a
			// failure inside the cmt array still returns a map that already holds "street".
			if (json.has("data")) {
				jsonobj = json.getJSONObject("data");
				if (jsonobj.has("street_content_arr")) {
					List<StreetInfo> sList = new ArrayList<StreetInfo>();
					JSONArray jsons = jsonobj
							.getJSONArray("street_content_arr");
					Log.d(tag, jsons.toString());
					for (int i = 0; i < jsons.length(); i++) {
						StreetInfo si = new StreetInfo();
						JSONObject json_obj = jsons.getJSONObject(i);
                        Log.d(tag, json_obj.toString());
						// street_id is read as an int here. A non-numeric value throws and stops
						// all later sections.
						if (json_obj.has("street_id")) {
							si.setStreet_id(json_obj.getInt("street_id"));
						}
						if (json_obj.has("street_name")) {
							si.setStreet_name(json_obj
									.getString("street_name"));
						}
						sList.add(si);
					}
					map.put("street", sList);
				}
				if (jsonobj.has("cmt_content_arr")) {
					List<CmtInfo> cList = new ArrayList<CmtInfo>();
					JSONArray jsons = jsonobj.getJSONArray("cmt_content_arr");
					Log.d(tag, jsons.toString());
					for (int i = 0; i < jsons.length(); i++) {
						CmtInfo ci = new CmtInfo();
						JSONObject json_obj = jsons.getJSONObject(i);
						Log.d(tag, json_obj.toString());

						if (json_obj.has("cmt_id")) {
							ci.setCmt_id(json_obj.getInt("cmt_id"));
						}
						if (json_obj.has("cmt_name")) {
							ci.setCmt_name(json_obj.getString("cmt_name"));
						}
						// Each community entry also carries its street_id, which is stored on the
						// CmtInfo.
						if (json_obj.has("street_id")) {
							ci.setStreet_id(json_obj.getInt("street_id"));
						}
						cList.add(ci);
					}
					map.put("cmt", cList);
				}
				if (jsonobj.has("ret_content_arr")) {
					// Unlike CmtInfo, ContentInfo keeps cmt_id and ret_id as strings through
					// getString, so a numeric 12 arrives as "12".
					List<ContentInfo> contentList = new ArrayList<ContentInfo>();
					JSONArray jsons = jsonobj.getJSONArray("ret_content_arr");
					for (int i = 0; i < jsons.length(); i++) {
						ContentInfo contentInfo = new ContentInfo();
						JSONObject json_obj = jsons.getJSONObject(i);
						Log.d(tag, json_obj.toString());
						if (json_obj.has("cmt_id")) {
							contentInfo
									.setCmt_id(json_obj.getString("cmt_id"));
						}
						if (json_obj.has("ret_id")) {
							contentInfo
									.setRet_id(json_obj.getString("ret_id"));
						}
						if (json_obj.has("ret_name")) {
							contentInfo.setRet_name(json_obj
									.getString("ret_name"));
						}
						contentList.add(contentInfo);
					}
					map.put("contentList", contentList);
				}
			} else {
				map = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 有领域 act_...<br>
	 * 活动详情
	 * 
	 * @param result 服务器返回的json字符或其它网络字符
	 * @return ActInfo
	 */
	public static ActInfo ActDetailedResult(String result) {
		// Stays null unless data.content_arr exists. Any read that throws resets it to null, so a
		// partly parsed activity is not returned.
		ActInfo info = null;
		JSONObject json;
		JSONObject jsonobj;
		JSONObject json_obj;

		try {
			json = new JSONObject(result);
			if (json.has("data")) {
				jsonobj = json.getJSONObject("data");
				if (jsonobj.has("content_arr")) {
					// content_arr is a single object here, not an array as in the list parsers.
					json_obj = jsonobj.getJSONObject("content_arr");
					info = new ActInfo();
					// unsign_vol_total is read as an int and stored as is.
					if (json_obj.has("unsign_vol_total")) {
						info.setUnsign_vol_total(json_obj
								.getInt("unsign_vol_total"));
					}
					if (json_obj.has("act_id")) {
						info.setAct_id(json_obj.getInt("act_id"));
					}
					if (json_obj.has("act_tpl_id")) {
						info.setAct_tpl_id(json_obj.getInt("act_tpl_id"));
					}
					if (json_obj.has("act_name")) {
						info.setAct_name(json_obj.getString("act_name"));
					}
					if (json_obj.has("act_desc")) {
						info.setAct_desc(json_obj.getString("act_desc"));
					}
					if (json_obj.has("act_type_desc")) {
						info.setAct_type_desc(json_obj
								.getString("act_type_desc"));
					}
					if (json_obj.has("act_duration")) {
						// Several server keys land under different setter names. act_duration goes
						// to setLongTime, act_score is read as a string for setPoints,
						// act_join_limit goes to setJoinCount and act_join_count to setJoinNumber.
						info.setLongTime(json_obj.getInt("act_duration"));
					}
					if (json_obj.has("act_score")) {
						info.setPoints(json_obj.getString("act_score"));
					}
					if (json_obj.has("act_join_limit")) {
						info.setJoinCount(json_obj.getInt("act_join_limit"));
					}
					if (json_obj.has("act_join_count")) {
						info.setJoinNumber(json_obj.getInt("act_join_count"));
					}
					if (json_obj.has("act_publish_name")) {
						// The publisher's name and phone become setContacts and setTeleNum.
						info.setContacts(json_obj
								.getString("act_publish_name"));
					}
					if (json_obj.has("act_publish_tel")) {
						info.setTeleNum(json_obj
								.getString("act_publish_tel"));
					}
					if (json_obj.has("act_location")) {
						info.setAddress(json_obj.getString("act_location"));
					}
					if (json_obj.has("act_begin_time")) {
						// Begin, end and signup times are stored as raw longs, with no formatting
						// at this stage.
						info.setStartTime(json_obj.getLong("act_begin_time"));
					}
					if (json_obj.has("act_end_time")) {
						long end_time = json_obj.getLong("act_end_time");
						info.setEndTime(end_time);
					}
					if (json_obj.has("act_signup_begin")) {
						info.setSignup_begin(json_obj
								.getLong("act_signup_begin"));
					}
					if (json_obj.has("act_signup_end")) {
						info.setSignup_end(json_obj.getLong("act_signup_end"));
					}

					if (json_obj.has("act_map_coords")) {
						// Coordinates are read as text and converted with Float.parseFloat, so
						// both "30.5" and a numeric 30.5 work. Text that is not a number throws
						// NumberFormatException, and the whole result becomes null.
						JSONObject amc = json_obj
								.getJSONObject("act_map_coords");
						if (amc.has("latitude")) {
							info.setLatitude(Float.parseFloat(amc
									.getString("latitude")));
						}
						if (amc.has("longitude")) {
							info.setLongitude(Float.parseFloat(amc
									.getString("longitude")));
						}
					}

					if (json_obj.has("act_active")) {
						info.setAct_active(json_obj.getInt("act_active"));
					}
					if (json_obj.has("signed_up")) {
						// Only 0 means not signed up. Any other integer, for example 2, sets
						// signup to true.
						int signed_up = json_obj.getInt("signed_up");
						if (signed_up == 0) {
							info.setSignup(false);
						} else {
							info.setSignup(true);
						}
					}
					if (json_obj.has("focus_on")) {
						info.setFocus_on(json_obj.getInt("focus_on"));
					}
					if (json_obj.has("sign_in")) {
						info.setSign_in(json_obj.getInt("sign_in"));
					}
					// createdName is the only camel-case key in this response.
					if (json_obj.has("createdName")) {
						info.setCreatedName(json_obj.getString("createdName"));
					}
				}
			} else {
				info = null;
			}
		} catch (Exception e) {
			info = null;
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 有领域 type_...<br>
	 * 活动类型
	 * 
	 * @param result 服务器返回的json字符或其它网络字符
	 * @return 集成ActTypeInfo实体类的集合
	 */
	public static List<ActTypeInfo> ActTypeInfoResult(String result) {
		// Starts as an empty list but becomes null when data or content_arr is missing or when
		// parsing fails. An empty list therefore only comes from an empty content_arr. This method
		// does not print the exception.
		List<ActTypeInfo> list = new ArrayList<ActTypeInfo>();
		JSONObject json;
		JSONObject jsonobj;
		JSONArray jsons;
		try {
			json = new JSONObject(result);
			if (json.has("data")) {
				jsonobj = json.getJSONObject("data");
				if (jsonobj.has("content_arr")) {
					jsons = jsonobj.getJSONArray("content_arr");
					Log.d(tag, jsons.toString());
					for (int i = 0; i < jsons.length(); i++) {
						JSONObject json_obj = jsons.getJSONObject(i);
						ActTypeInfo actTypeInfo = new ActTypeInfo();
						if (json_obj.has("type_id")) {
							actTypeInfo.setType_id(json_obj.getInt("type_id"));
						}
						if (json_obj.has("type_name")) {
							actTypeInfo.setType_name(json_obj
									.getString("type_name"));
						}
						list.add(actTypeInfo);
					}
				} else {
					list = null;
				}
			} else {
				list = null;
			}
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

	/**
	 * 有领域 act_id、act_name、act_status<br>
	 * 关注活动
	 * 
	 * @param result 服务器返回的json字符或其它网络字符
	 * @return 集成FollowInfo实体类的集合
	 */
	public static List<FollowInfo> FollowInfoResult(String result) {
		// Null unless data.content_arr exists. act_status is read as a string, so a numeric status
		// comes back as its text.
		List<FollowInfo> list = null;
		JSONObject json;
		JSONObject jsonobj;
		JSONArray jsons;
		try {
			json = new JSONObject(result);
			if (json.has("data")) {
				jsonobj = json.getJSONObject("data");
				if (jsonobj.has("content_arr")) {
					list = new ArrayList<FollowInfo>();
					jsons = jsonobj.getJSONArray("content_arr");
					Log.d(tag, jsons.toString());
					for (int i = 0; i < jsons.length(); i++) {
						JSONObject json_obj = jsons.getJSONObject(i);
						FollowInfo followInfo = new FollowInfo();
						if (json_obj.has("act_id")) {
							followInfo
									.setAct_id(json_obj.getInt("act_id"));
						}
						if (json_obj.has("act_name")) {
							followInfo.setAct_name(json_obj.getString("act_name"));
						}
						if (json_obj.has("act_status")) {
							followInfo.setAct_status(json_obj.getString("act_status"));
						}
						list.add(followInfo);
					}
				}
			}
		} catch (Exception e) {
			// The exception is swallowed without logging, and any entries already added are
			// discarded.
			list = null;
		}
		return list;
	}

	/**
	 * 服务器返回的json 有领域 act_id、signed_up <br>
	 * 
	 * @param result
	 * @return String[0]act_id，String[1]signed_up
	 */
	public static String[] SignedUpResult(String result) {
		// A slot stays null when its key is missing. The whole array is null when "data" is absent
		// or parsing fails. Both values are strings, so a numeric act_id of 5 comes back as "5".
		String[] strs = new String[2];
		String act_id = null;
		String signed_up = null;
		JSONObject json;
		JSONObject jsonobj;
		try {
			json = new JSONObject(result);
			if (json.has("data")) {
				jsonobj = json.getJSONObject("data");
				if (jsonobj.has("act_id")) {
					act_id = jsonobj.getString("act_id");
					strs[0] = act_id;
				}
				if (jsonobj.has("signed_up")) {
					signed_up = jsonobj.getString("signed_up");
					strs[1] = signed_up;
				}
			} else {
				strs = null;
			}
		} catch (Exception e) {
			strs = null;
		}
		return strs;
	}

	/**
	 * 活动模板信息
	 * 
	 * @param result
	 * @return ActTempletInfo
	 */
	public static ActTempletInfo ActTempleResult(String result, Context context) {
		// context is used only to look up R.string.not_max for zero period and end times.
		ActTempletInfo info = null;
		JSONObject json;
		JSONObject jsonobj;
		try {
			json = new JSONObject(result);
			if (json.has("data")) {
				jsonobj = json.getJSONObject("data");
				if (jsonobj.has("content_arr")) {
					JSONObject json_obj = jsonobj
							.getJSONObject("content_arr");
					Log.d(tag, json_obj.toString());
					// The template is created as soon as content_arr is found. Any later throw
					// resets it to null in the catch.
					info = new ActTempletInfo();
					if (json_obj.has("tpl_id")) {
						info.setTpl_id(json_obj.getInt("tpl_id"));
					}
					if (json_obj.has("tpl_name")) {
						info.setTpl_name(json_obj.getString("tpl_name"));
					}
					if (json_obj.has("tpl_desc")) {
						info.setTpl_desc(json_obj.getString("tpl_desc"));
					}
					if (json_obj.has("tpl_type_name")) {
						info.setTpl_type_name(json_obj
								.getString("tpl_type_name"));
					}
					if (json_obj.has("tpl_category")) {
						info.setTpl_category(json_obj.getInt("tpl_category"));
					}
					if (json_obj.has("tpl_frequency_type")) {
						info.setTpl_frequency_type(json_obj
								.getInt("tpl_frequency_type"));
					}
					if (json_obj.has("tpl_frequency")) {
						info.setTpl_frequency(json_obj
								.getString("tpl_frequency"));
					}
					if (json_obj.has("tpl_period_begin")) {
						long begin_time = json_obj
								.getLong("tpl_period_begin");
						// A tpl_period_begin of 0 is shown as the not_max resource text. Any other
						// value is formatted with TimeUtil.getTimeString, so the field always
						// holds display text rather than a timestamp.
						if (begin_time == 0) {
							info.setTpl_period_begin(context.getResources()
									.getString(R.string.not_max));
						} else {
							info.setTpl_period_begin(TimeUtil
									.getTimeString(json_obj
											.getLong("tpl_period_begin")));
						}
					}

					if (json_obj.has("tpl_period_end")) {
						long end_time = json_obj.getLong("tpl_period_end");
						// Same zero rule as the period begin: 0 gives the resource text and any
						// other value gives a formatted time.
						if (end_time == 0) {
							info.setTpl_period_end(context.getResources()
									.getString(R.string.not_max));
						} else {
							info.setTpl_period_end(TimeUtil
									.getTimeString(json_obj
											.getLong("tpl_period_end")));
						}
					}
					if (json_obj.has("tpl_begin_time")) {
						// tpl_category chooses the formatter. A value of 2 uses
						// TimeUtil.getTimeToString; any other value, or a missing category, uses
						// getTimeString. A zero tpl_begin_time gets no special text and is
						// formatted like any other value.
						if (json_obj.has("tpl_category")) {
							int tpl_category = json_obj
									.getInt("tpl_category");
							if (tpl_category == 2) {
								info.setTpl_begin_time(TimeUtil.getTimeToString(json_obj.getLong("tpl_begin_time")));
							} else {
								info.setTpl_begin_time(TimeUtil
										.getTimeString(json_obj
												.getLong("tpl_begin_time")));
							}
						} else {
							info.setTpl_begin_time(TimeUtil
									.getTimeString(json_obj
											.getLong("tpl_begin_time")));
						}
					}
					if (json_obj.has("tpl_end_time")) {
						long end_time = json_obj.getLong("tpl_end_time");
						// The zero check runs before the category check, so an end time of 0 gives
						// the not_max text whatever the category is.
						if ( end_time == 0) {
							info.setTpl_end_time(context.getResources()
									.getString(R.string.not_max));
						} else {
							if (json_obj.has("tpl_category")) {
								int tpl_category = json_obj
										.getInt("tpl_category");
								// Non-zero end times follow the same category rule as the begin
								// time: 2 uses getTimeToString, anything else uses getTimeString.
								if (tpl_category == 2) {
									info.setTpl_end_time(TimeUtil.getTimeToString(json_obj.getLong("tpl_end_time")));
								} else {
									info.setTpl_end_time(TimeUtil
											.getTimeString(end_time));
								}
							} else {
								info.setTpl_end_time(TimeUtil
										.getTimeString(end_time));
							}
						}

					}
					// Duration, hour bounds, score and join limit are plain ints. A non-numeric
					// value throws and nulls the whole template.
					if (json_obj.has("tpl_duration")) {
						info.setTpl_duration(json_obj.getInt("tpl_duration"));
					}
					if (json_obj.has("tpl_begin_hours")) {
						info.setTpl_begin_hours(json_obj
								.getInt("tpl_begin_hours"));
					}
					if (json_obj.has("tpl_end_hours")) {
						info.setTpl_end_hours(json_obj
								.getInt("tpl_end_hours"));
					}
					if (json_obj.has("tpl_score")) {
						info.setTpl_score(json_obj.getInt("tpl_score"));
					}

					if (json_obj.has("tpl_join_limit")) {
						info.setTpl_join_limit(json_obj
								.getInt("tpl_join_limit"));
					}

					if (json_obj.has("tpl_publish_name")) {
						info.setTpl_publish_name(json_obj
								.getString("tpl_publish_name"));
					}

					if (json_obj.has("tpl_publish_tel")) {
						info.setTpl_publish_tel(json_obj
								.getString("tpl_publish_tel"));
					}
					if (json_obj.has("tpl_location")) {
						info.setTpl_location(json_obj
								.getString("tpl_location"));
					}
					if (json_obj.has("tpl_map_coords")) {
						// Same text-to-float coordinate handling as in ActDetailedResult, stored
						// on the template's latitude and longitude.
						JSONObject amc = json_obj
								.getJSONObject("tpl_map_coords");
						if (amc.has("latitude")) {
							info.setLatitude(Float.parseFloat(amc
									.getString("latitude")));
						}
						if (amc.has("longitude")) {
							info.setLongitude(Float.parseFloat(amc
									.getString("longitude")));
						}
					}

					if (json_obj.has("tpl_approver_name")) {
						info.setTpl_approver_name(json_obj
								.getString("tpl_approver_name"));
					}
					if (json_obj.has("tpl_approve_time")) {
						// Approval, update and creation times are stored as strings already
						// formatted with getTimeString, not as longs.
						info.setTpl_approve_time(TimeUtil.getTimeString(json_obj
								.getLong("tpl_approve_time")));
					}
					if (json_obj.has("tpl_street_name")) {
						info.setTpl_street_name(json_obj
								.getString("tpl_street_name"));
					}

					if (json_obj.has("tpl_cmt_name")) {
						info.setTpl_cmt_name(json_obj.getString("tpl_cmt_name"));
					}

					if (json_obj.has("tpl_creater_name")) {
						info.setTpl_creater_name(json_obj.getString("tpl_creater_name"));
					}

					if (json_obj.has("tpl_updated")) {
						info.setTpl_updated(TimeUtil.getTimeString(json_obj
								.getLong("tpl_updated")));
					}
					if (json_obj.has("tpl_created")) {
						info.setTpl_created(TimeUtil.getTimeString(json_obj
								.getLong("tpl_created")));
					}
					if (json_obj.has("tpl_status")) {
						info.setTpl_status(json_obj.getInt("tpl_status"));
					}
					if (json_obj.has("tpl_remark")) {
						info.setTpl_remark(json_obj.getString("tpl_remark"));
					}

					if (json_obj.has("tpl_ret_name")) {
						info.setTpl_ret_name(json_obj
								.getString("tpl_ret_name"));
					}

				}
			} else {
				info = null;
			}
		} catch (Exception e) {
			info = null;
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * <li>有领域 ware_id、ware_name、ware_img</li><br>
	 * <li>require_score、active、ware_address<br></li>
	 * <li>商品详情</li>
	 * 
	 * @param result 服务器返回的json字符或其它网络字符
	 * @return WaresInfo
	 */
	public static WaresInfo WaresInfoResult(String result) {
		// Here "data" is the ware itself, with no content_arr wrapper. The entity exists as soon
		// as "data" is an object.
		WaresInfo info = null;
		JSONObject json;
		JSONObject jsonobj;

		try {
			json = new JSONObject(result);
			if (json.has("data")) {
				jsonobj = json.getJSONObject("data");
				Log.d(tag, jsonobj.toString());
				info = new WaresInfo();
				if (jsonobj.has("ware_id")) {
					info.setWareId(jsonobj.getInt("ware_id"));
				}
				if (jsonobj.has("ware_name")) {
					info.setWareName(jsonobj.getString("ware_name"));
				}
				if (jsonobj.has("ware_img")) {
					info.setIconPath(jsonobj.getString("ware_img"));
				}
				if (jsonobj.has("require_score")) {
					// require_score is stored through setWarePoint. The separate "score" key below
					// goes to setScore, and both are ints.
					info.setWarePoint(jsonobj.getInt("require_score"));
				}
				if (jsonobj.has("active")) {
					info.setActive(jsonobj.getInt("active"));
				}
				if (jsonobj.has("ware_address")) {
					info.setWareAddress(jsonobj.getString("ware_address"));
				}
				if (jsonobj.has("ware_count")) {
					info.setWare_count(jsonobj.getInt("ware_count"));
				}

				if (jsonobj.has("ware_units")) {
					info.setWare_units(jsonobj
							.getString("ware_units"));
				}
				
				if (jsonobj.has("score")) {
					info.setScore(jsonobj
							.getInt("score"));
				}
			} else {
				info = null;
			}
		} catch (Exception e) {
			info = null;
			e.printStackTrace();
		}
		return info;
	}
	/**
	 * 服务器返回错误码、消息
	 * @param result
	 * @return String[0]错误码，String[1]消息
	 */
	public static String[] ExWaresResult(String result) {
		// Reads the same fields as codeMessageResult, but a parse failure returns null instead of
		// an array of nulls. Callers must check both the array and each slot.
		String[] strs = new String[2];
		String error_code = null;
		String msg = null;
		JSONObject json;
		try {
			json = new JSONObject(result);
			Log.d(tag, json.toString());
			if (json.has("error_code")) {
				error_code = json.getString("error_code");
				strs[0] = error_code;
			}
			if (json.has("message")) {
				msg = json.getString("message");
				strs[1] = msg;
			}
		} catch (Exception e) {
			strs = null;
		}
		return strs;
	}

	/**
	 * <li>有领域 username、name、photo、sign_in</li><br>
	 * <li>报名人员</li>
	 * 
	 * @param result 服务器返回的json字符或其它网络字符
	 * @return 报名人员集合
	 */
	public static List<EnteredInfo> EnteredResult(String result) {
		// Null unless data.content_arr exists. Each element becomes one EnteredInfo, even when it
		// has none of the keys.
		List<EnteredInfo> enlist = null;
		EnteredInfo en;
		JSONObject json;
		JSONObject jsonobj;
		JSONArray jsons;
		try {
			json = new JSONObject(result);
			if (json.has("data")) {
				jsonobj = json.getJSONObject("data");
				if (jsonobj.has("content_arr")) {
					enlist = new ArrayList<EnteredInfo>();
					jsons = jsonobj.getJSONArray("content_arr");
					Log.d(tag, jsons.toString());
					for (int i = 0; i < jsons.length(); i++) {
						en = new EnteredInfo();
						JSONObject json_obj = jsons.getJSONObject(i);
						if (json_obj.has("username")) {
							en.setUserName(json_obj.getString("username"));
						}
						if (json_obj.has("name")) {
							en.setName(json_obj.getString("name"));
						}
						if (json_obj.has("photo")) {
							// "photo" is stored as setHeadPath, and sign_in as an int through
							// setSigned_in.
							en.setHeadPath(json_obj.getString("photo"));
						}
						if (json_obj.has("sign_in")) {
							en.setSigned_in(json_obj.getInt("sign_in"));
						}
						enlist.add(en);
					}
				}
			}
		} catch (Exception e) {
			enlist = null;
		}
		return enlist;
	}

	/**
	 * 服务器返回的json数据 有领域 username、name<br>
	 * 扫一扫签到<br>
	 * 
	 * @param result
	 * @return String [0] username,[1] name
	 */
	public static String[] scanSignResult(String result) {
		// Reads top-level keys with no "data" wrapper. Both keys must be present, otherwise the
		// result is null. A parse failure also returns null, silently.
		String name = null;
		String user_name = null;
		String[] strs = null;
		JSONObject json;
		try {
			json = new JSONObject(result);
			if (json.has("username") && json.has("name")) {
				user_name = json.getString("username");
				name = json.getString("name");
				strs = new String[2];
				strs[0] = user_name;
				strs[1] = name;
			}
		} catch (Exception e) {
		}
		return strs;
	}

	/**
	 * 服务器返回的json数据 有领域 username、shop_id<br>
	 * 兑换扫一扫签到<br>
	 * 
	 * @param result
	 * @return String [0] userName, [1] shop_id
	 */
	public static String[] exchangeScanSignResult(String result) {
		// Also reads top-level keys. The slots fill independently, so a scan without shop_id gives
		// [username, null]. Only a parse failure makes the array null.
		String userName = null;
		String shop_id = null;
		String[] strs = new String[2];
		JSONObject json;
		try {
			json = new JSONObject(result);
			if (json.has("username")) {
				userName = json.getString("username");
				strs[0] = userName;
			}
			if (json.has("shop_id")) {
				shop_id = json.getString("shop_id");
				strs[1] = shop_id;
			}
		} catch (Exception e) {
			strs = null;
		}
		return strs;
	}

	/**
	 * 有领域 act_id、act_status<br>
	 * 设置活动条件的结果
	 * 
	 * @param result 服务器返回的json字符或其它网络字符
	 * @return int[] 0 act_id；1 status
	 */
	public static int[] setActConditionResult(String result) {
		// Both slots default to 0. A missing act_id or act_status cannot be told apart from a real
		// 0. The array is null only when "data" is absent or parsing fails.
		int[] js = null;
		JSONObject json;
		JSONObject json_obj;
		try {
			json = new JSONObject(result);
			if (json.has("data")) {
				js = new int[2];
				json_obj = json.getJSONObject("data");
				if (json_obj.has("act_id")) {
					js[0] = json_obj.getInt("act_id");
				}
				if (json_obj.has("act_status")) {
					js[1] = json_obj.getInt("act_status");
				}
			}
		} catch (Exception e) {
		}
		return js;
	}

	/**
	 * Reads the profile from data.content_arr and takes gender from the key "gender".
	 * Organisation, street and community fields sit flat in the same object as the personal
	 * fields.
	 */
	public static MyInfo MyInfoResult(String result) {
		MyInfo info = null;
		JSONObject json;
		JSONObject jsonobj;
		JSONObject json_obj;
		try {
			json = new JSONObject(result);
			if (json.has("data")) {
				jsonobj = json.getJSONObject("data");
				if (jsonobj.has("content_arr")) {
					json_obj = jsonobj.getJSONObject("content_arr");
					info = new MyInfo();
					if (json_obj.has("real_name")) {
						info.setName(json_obj.getString("real_name"));
					}
					if (json_obj.has("gender")) {
						info.setGender(json_obj.getInt("gender"));
					}
					// The inner try means that a failure reading birth_date only logs the error,
					// and the rest of the profile is still parsed. Because both dates share this
					// block, a failure on birth_date also skips party_join_date.
					try {
						if (json_obj.has("birth_date")) {
							info.setBirthday(json_obj
									.getString("birth_date"));
						}
						if (json_obj.has("party_join_date")) {
							info.setParty_age(json_obj
									.getString("party_join_date"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (json_obj.has("edu_bg")) {
						info.setEdu_bg(json_obj.getString("edu_bg"));
					}
					if (json_obj.has("id_num")) {
						info.setId_num(json_obj.getString("id_num"));
					}
					if (json_obj.has("address")) {
						info.setAddress(json_obj.getString("address"));
					}

					if (json_obj.has("skill_ids")) {
						info.setSkill_ids(json_obj.getString("skill_ids"));
					}

					if (json_obj.has("skill_set")) {
						info.setSkill_set(json_obj.getString("skill_set"));
					}
					if (json_obj.has("skill_other")) {
						info.setSkill_other(json_obj.getString("skill_other"));
					}
					if (json_obj.has("old_hukou")) {
						info.setOld_hukou(json_obj.getString("old_hukou"));
					}
					if (json_obj.has("work_for")) {
						info.setWork_for(json_obj.getString("work_for"));
					}
					if (json_obj.has("h_ins_card")) {
						info.setH_ins_card(json_obj.getString("h_ins_card"));
					}

					if (json_obj.has("photo")) {
						info.setPhoto(json_obj.getString("photo"));
					}

					// An OrgInfo is attached when either the id or the name is present. The
					// missing one keeps its default.
					if (json_obj.has("org_name")
							|| json_obj.has("org_id")) {
						OrgInfo orgInfo = new OrgInfo();
						if (json_obj.has("org_id")) {
							orgInfo.setOrg_id(json_obj.getInt("org_id"));
						}
						if (json_obj.has("org_name")) {
							orgInfo.setOrg_name(json_obj.getString("org_name"));
						}
						info.setOrg(orgInfo);
					}
					// Street and community follow the same rule: either key creates the
					// sub-object, filled with whichever values exist.
					if (json_obj.has("street_name")
							|| json_obj.has("street_id")) {
						StreetInfo info1 = new StreetInfo();
						if (json_obj.has("street_id")) {
							info1.setStreet_id(json_obj.getInt("street_id"));
						}
						if (json_obj.has("street_name")) {
							info1.setStreet_name(json_obj
									.getString("street_name"));
						}
						info.setStreet(info1);
					}
					if (json_obj.has("cmt_name")
							|| json_obj.has("cmt_id")) {
						CmtInfo info1 = new CmtInfo();
						if (json_obj.has("cmt_id")) {
							info1.setCmt_id(json_obj.getInt("cmt_id"));
						}
						if (json_obj.has("cmt_name")) {
							info1.setCmt_name(json_obj
									.getString("cmt_name"));
						}
						info.setCmt(info1);
					}
					if (json_obj.has("h_ins_card")) {
						info.setH_ins_card(json_obj.getString("h_ins_card"));
					}

					if (json_obj.has("ret_id")) {
						// ret_id is kept as a string here, while userLoginResult reads it as an
						// int.
						info.setRet_id(json_obj.getString("ret_id"));
					}

					if (json_obj.has("ret_name")) {
						info.setRet_name(json_obj.getString("ret_name"));
					}
				}
			} else {
				info = null;
			}
		} catch (Exception e) {
			info = null;
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 个人信息
	 * 
	 * @param result
	 * @return
	 */
	public static MyInfo myInfoResult(String result) {
		// Reads the profile directly from "data" rather than from content_arr. Gender comes from
		// "sex", and the organisation is a nested "org" object that also carries org_tree_name.
		// This response has no old_hukou or ret fields.
		MyInfo info = null;
		JSONObject json;
		JSONObject json_obj;
		try {
			json = new JSONObject(result);
			if (json.has("data")) {
				json_obj = json.getJSONObject("data");
				info = new MyInfo();
				if (json_obj.has("real_name")) {
					info.setName(json_obj.getString("real_name"));
				}
				if (json_obj.has("sex")) {
					info.setGender(json_obj.getInt("sex"));
				}
				// Same isolation as in MyInfoResult: a bad date only logs, and the remaining
				// fields are still read.
				try {
					if (json_obj.has("birth_date")) {
						info.setBirthday(json_obj.getString("birth_date"));
					}
					if (json_obj.has("party_join_date")) {
						info.setParty_age(json_obj
								.getString("party_join_date"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (json_obj.has("edu_bg")) {
					info.setEdu_bg(json_obj.getString("edu_bg"));
				}
				if (json_obj.has("id_num")) {
					info.setId_num(json_obj.getString("id_num"));
				}
				if (json_obj.has("address")) {
					info.setAddress(json_obj.getString("address"));
				}

				if (json_obj.has("skill_ids")) {
					info.setSkill_ids(json_obj.getString("skill_ids"));
				}

				if (json_obj.has("skill_set")) {
					info.setSkill_set(json_obj.getString("skill_set"));
				}
				if (json_obj.has("skill_other")) {
					info.setSkill_other(json_obj.getString("skill_other"));
				}
				if (json_obj.has("work_for")) {
					info.setWork_for(json_obj.getString("work_for"));
				}
				if (json_obj.has("h_ins_card")) {
					info.setH_ins_card(json_obj.getString("h_ins_card"));
				}
				if (json_obj.has("photo")) {
					info.setPhoto(json_obj.getString("photo"));
				}

				if (json_obj.has("org")) {
					// getJSONObject throws when "org" is JSON null or not an object, and that
					// failure discards the whole profile.
					JSONObject jsonObject = json_obj.getJSONObject("org");
					OrgInfo orgInfo = new OrgInfo();
					if (jsonObject.has("org_id")) {
						orgInfo.setOrg_id(jsonObject.getInt("org_id"));
					}
					if (jsonObject.has("org_name")) {
						orgInfo.setOrg_name(jsonObject.getString("org_name"));
					}
					if (jsonObject.has("org_tree_name")) {
						orgInfo.setOrg_tree_name(jsonObject
								.getString("org_tree_name"));
					}
					info.setOrg(orgInfo);
				}
				if (json_obj.has("street_name")
						|| json_obj.has("street_id")) {
					StreetInfo info1 = new StreetInfo();
					if (json_obj.has("street_id")) {
						info1.setStreet_id(json_obj.getInt("street_id"));
					}
					if (json_obj.has("street_name")) {
						info1.setStreet_name(json_obj
								.getString("street_name"));
					}
					info.setStreet(info1);
				}
				if (json_obj.has("cmt_name") || json_obj.has("cmt_id")) {
					CmtInfo info1 = new CmtInfo();
					if (json_obj.has("cmt_id")) {
						info1.setCmt_id(json_obj.getInt("cmt_id"));
					}
					if (json_obj.has("cmt_name")) {
						info1.setCmt_name(json_obj.getString("cmt_name"));
					}
					info.setCmt(info1);
				}

				if (json_obj.has("h_ins_card")) {
					info.setH_ins_card(json_obj.getString("h_ins_card"));
				}
			} else {
				info = null;
			}
		} catch (Exception e) {
			info = null;
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * String[0]路径,String[1]标题String[2]文本内容
	 * 
	 * @param result
	 * @return
	 */
	public static String[] partakeOfActResult(String result) {
		// "url" is required. Without it the result is null even when title and share_text exist,
		// while a missing title or text just leaves that slot null.
		String[] ss = null;
		JSONObject json;
		JSONObject json_obj;
		try {
			json = new JSONObject(result);
			if (json.has("data")) {
				ss = new String[3];
				json_obj = json.getJSONObject("data");
				if (json_obj.has("url")) {
					ss[0] = json_obj.getString("url");
					if (json_obj.has("title")) {
						ss[1] = json_obj.getString("title");
					}
					if (json_obj.has("share_text")) {
						ss[2] = json_obj.getString("share_text");
					}
				} else {
					ss = null;
				}
			} else {
				ss = null;
			}
		} catch (Exception e) {
			ss = null;
			e.printStackTrace();
		}
		return ss;
	}

	/**
	 * <li>获取技能</li>
	 * 
	 * @param result 服务器返回的json字符或其它网络字符
	 * @return 集成SkillInfo实体类的集合
	 */
	public static List<SkillInfo> getSkillResult(String result) {
		// Null unless data.content_arr exists. Each element's "id" and "skill_name" go into setId
		// and setName.
		List<SkillInfo> list = null;
		JSONObject json;
		JSONObject json_obj;
		JSONObject jsonobj;
		JSONArray json_arr;
		try {
			json = new JSONObject(result);
			if (json.has("data")) {
				json_obj = json.getJSONObject("data");
				if (json_obj.has("content_arr")) {
					list = new ArrayList<SkillInfo>();
					json_arr = json_obj.getJSONArray("content_arr");
					for (int i = 0; i < json_arr.length(); i++) {
						jsonobj = json_arr.getJSONObject(i);
						SkillInfo si = new SkillInfo();
						if (jsonobj.has("id")) {
							si.setId(jsonobj.getInt("id"));
						}
						if (jsonobj.has("skill_name")) {
							si.setName(jsonobj.getString("skill_name"));
						}
						list.add(si);
					}
				}
			}
		} catch (Exception e) {
			list = null;
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Here "data" itself must be an array. If it is an object, getJSONArray throws and the result
	 * is null. "star" is stored with setScore and "photo" with setPhotoPath.
	 */
	public static List<AppraiseBaseInfo> AppraiseBaseResult(String result) {
		List<AppraiseBaseInfo> ablist = null;
		AppraiseBaseInfo en;
		JSONObject json;
		JSONArray jsons;
		try {
			json = new JSONObject(result);
			if (json.has("data")) {
				ablist = new ArrayList<AppraiseBaseInfo>();
				jsons = json.getJSONArray("data");
				Log.d(tag, jsons.toString());
				for (int i = 0; i < jsons.length(); i++) {
					en = new AppraiseBaseInfo();
					JSONObject json_obj = jsons.getJSONObject(i);
					if (json_obj.has("username")) {
						en.setUserName(json_obj.getString("username"));
					}
					if (json_obj.has("name")) {
						en.setName(json_obj.getString("name"));
					}
					if (json_obj.has("photo")) {
						en.setPhotoPath(json_obj.getString("photo"));
					}
					if (json_obj.has("star")) {
						en.setScore(json_obj.getInt("star"));
					}
					ablist.add(en);
				}
			}
		} catch (Exception e) {
			ablist = null;
		}
		return ablist;
	}

	/**
	 * 版本信息
	 * 
	 * @param result
	 * @return
	 */
	public static NewVersionInfo VersionInfoResult(String result) {
		// Null when "data" is missing or any read fails. force equal to 1 sets true and any other
		// int sets false; a missing force leaves the entity default.
		NewVersionInfo info = null;
		JSONObject json;
		JSONObject jsonobj;
		try {
			json = new JSONObject(result);
			if (json.has("data")) {
				jsonobj = json.getJSONObject("data");
				info = new NewVersionInfo();
				if (jsonobj.has("versionCode")) {
					info.setVersionCode(jsonobj.getInt("versionCode"));
				}
				if (jsonobj.has("versionName")) {
					info.setVersionName(jsonobj.getString("versionName"));
				}
				if (jsonobj.has("download_path")) {
					info.setDownloadPath(jsonobj.getString("download_path"));
				}
				if (jsonobj.has("force")) {
					// The comparison is strict: a force value of 2 gives false.
					info.setForce(1 == jsonobj.getInt("force"));
				}
			} else {
				info = null;
			}
		} catch (Exception e) {
			info = null;
		}
		return info;
	}

	/**
	 * 积分信息
	 * 
	 * @param result 服务器返回的json字符或其它网络字符
	 * @return int[] 0 score_balance；1 total_score
	 */
	public static int[] pointsResult(String result) {
		// Both slots default to 0, so a missing score_balance reads the same as a zero balance.
		int[] is = null;
		JSONObject json;
		JSONObject jsonobj;
		try {
			json = new JSONObject(result);
			if (json.has("data")) {
				jsonobj = json.getJSONObject("data");
				is = new int[2];
				if (jsonobj.has("score_balance")) {
					is[0] = jsonobj.getInt("score_balance");
				}
				if (jsonobj.has("total_score")) {
					is[1] = jsonobj.getInt("total_score");
				}
			} else {
				is = null;
			}
		} catch (Exception e) {
			is = null;
		}
		return is;
	}

	/**
	 * 接收推送
	 * 
	 * @param result
	 * @return
	 */
	public static Bundle pushResult(String result) {
		// A null or empty string returns null without parsing. Otherwise the Bundle is created
		// before any key is read, so a throw partway leaves a partly filled Bundle that is still
		// returned.
		Bundle bundle = null;
		String TPL_ID = "tpl_id";
		String ACT_ID = "act_id";
		JSONObject jsonObject;
		try {
			if (result != null && result.length() > 0) {
				jsonObject = new JSONObject(result);
				bundle = new Bundle();
				if (jsonObject.has("what")) {
					bundle.putString("what", jsonObject.getString("what"));
				}
				if (jsonObject.has(TPL_ID)) {
					// The ids go in with putInt under the same names as the JSON keys. A
					// non-numeric tpl_id throws here, and the Bundle returned then holds only
					// "what", if it was present.
					bundle.putInt(TPL_ID, jsonObject.getInt(TPL_ID));
				}
				if (jsonObject.has(ACT_ID)) {
					bundle.putInt(ACT_ID, jsonObject.getInt(ACT_ID));
				}
				if (jsonObject.has("username")) {
					bundle.putString("username",
							jsonObject.getString("username"));
				}
			}
		} catch (Exception e) {
		}
		return bundle;
	}

}
