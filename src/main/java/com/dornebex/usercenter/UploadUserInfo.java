/*
 * Validates and sends role events such as role creation, entering the game, level-up and exit,
 * both to the SDK's own server and to a third-party SDK. uploadUserInfo rejects a call that is
 * missing any required field with a toast, then calls rhUploadUserInfo and separately hands a JSON
 * copy of the fields, ext included, to ThirdSDK. rhUploadUserInfo maps the type code to an
 * endpoint, encodes global settings and role fields, appends an MD5 signature, Base64-encodes the
 * result and posts it. A successful reply may open the real-name certification view and then
 * reports success through the SDK callback.
 */
package com.dornebex.usercenter;

import android.app.Activity;
import android.text.TextUtils;

import com.dornebex.certification.IdCertificationBtn;
import com.dornebex.certification.IdCertificationView;
import com.dornebex.underAgeHealth.UnderAgeRequest;
import com.dornebex.util.AsyncHttp;
import com.dornebex.util.RSAUtils;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.SHLog;
import com.dornebex.util.ShHttpResponse;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;
import com.third.base.SdkCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import third.sdk.ThirdSDK;

public class UploadUserInfo {

	/**
	 * Tag passed to onUploadInfoCallback so the caller can tell which request finished.
	 */
	public static final String REQUESTUPLOADINFO = "requestUploadUserInfo";

	/** 上传用户信息
	 * @param type 101=创建角色，102=进入游戏，103=升级，104=退出游戏
	 * @param roleId 角色id
	 * @param roleName 角色名称
	 * @param roleLevel 角色等级
	 * @param serverId 服务器id
	 * @param serverName 服务器名字
	 * @param hasGold 玩家已充值的金额,精确到元
	 * @param vipLevel VIP等级
	 * @param createTime 角色创建时间，精确到秒
	 */
	public static void uploadUserInfo(int type, final Activity activity, String roleId, String roleName, String roleLevel,
									  String serverId, String serverName, String hasGold, String vipLevel,String createTime,String ext,
									  SdkCallback tCallBack) {
		SHLog.i("sdk uploadUserInfo");
		// Every field except type and ext must pass Utils.judgeStrNull; one failure shows a toast
		// and neither upload happens.
		if (Utils.judgeStrNull(roleId) || Utils.judgeStrNull(roleName) || Utils.judgeStrNull(roleLevel)
				|| Utils.judgeStrNull(serverId) || Utils.judgeStrNull(serverName)
				|| Utils.judgeStrNull(hasGold) || Utils.judgeStrNull(vipLevel) || Utils.judgeStrNull(createTime)) {
			SHLog.i("createTime ="+createTime);
			ToastUtil.show(activity, activity.getString(ResourceUtil.getStringId(activity, "shsdk_param_miss")));
			return;
		}
		// The own-server post is asynchronous, so the third-party upload below runs without
		// waiting for its result.
		rhUploadUserInfo(type, activity, roleId, roleName, roleLevel, serverId,serverName,hasGold,vipLevel,createTime,tCallBack);
		JSONObject json=new JSONObject();
		try {
			json.put("type",type);
			json.put("roleId",roleId);
			json.put("roleName",roleName);
			json.put("roleLevel",roleLevel);
			json.put("serverId",serverId);
			json.put("serverName",serverName);
			json.put("hasGold",hasGold);
			json.put("vipLevel",vipLevel);
			json.put("createTime",createTime);
			// org.json removes a key put with a null value, so a null ext is left out of the JSON.
			json.put("ext",ext);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ThirdSDK.getInstance().SDKUploadInfo(activity, tCallBack,json.toString());
	}

	private static void rhUploadUserInfo(int type,final Activity activity, String roleId, String roleName, String roleLevel,
									String serverId, String serverName, String hasGold, String vipLevel,String createTime,
				   SdkCallback tCallBack) {
		// A type outside 101–104 keeps urlType empty, and the post below is still sent with an
		// empty path.
		String urlType = "";
		if (type == 101) {
			SHLog.i("sdk uploadUserInfo--CREATEROLE");
			urlType = "game/createrole";
		} else if (type == 102) {
			SHLog.i("sdk uploadUserInfo--ENTERGAME");
			urlType = "game/entergame";
		} else if (type == 104) {
			SHLog.i("sdk uploadUserInfo--EXITGAME");
			urlType = "game/exitgame";
		} else if (type == 103) {
			SHLog.i("sdk uploadUserInfo--LEVELUP");
			urlType = "game/roleuplevel";
		}

		// The 14 values, six settings then eight role fields, form the signed payload in this
		// fixed order.
		String params = RSAUtils.getURLEncoded(new String[] {
				SDKSettings.gameId, SDKSettings.channelId, SDKSettings.imei, SDKSettings.system,
				SDKSettings.version, SDKSettings.uid, roleId,roleName,roleLevel,serverId,serverName,hasGold,
						vipLevel,createTime
				});

		// This check runs after params is built; a missing gameId, channelId or system only logs
		// and returns, so tCallBack is never called.
		if (Utils.judgeStrNull(SDKSettings.gameId) || Utils.judgeStrNull(SDKSettings.channelId)
				|| Utils.judgeStrNull(SDKSettings.system)) {
			SHLog.i("SDKSettings.gameId ="+SDKSettings.gameId+
				"SDKSettings.channelId = "+SDKSettings.channelId+
				"SDKSettings.system = "+SDKSettings.system);
			return;
		}
		// The MD5 covers params plus a fixed salt string; "params,sign" is then Base64-encoded
		// into the single "param" field.
		String sign = Utils.getMD5(params + "SIGN_SALT_PLACEHOLDER");
		String param = Utils.getBase64(params + "," + sign);
		HashMap<String, String> map = new HashMap<>();
		map.put("param", param);
		map.put("model", Utils.toURLEncoded(SDKSettings.model));
		map.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));
		AsyncHttp.doPostAsync(2, urlType, map, new ShHttpResponse(null, activity.getString(ResourceUtil.getStringId(activity, "shsdk_upload_ing"))) {

			@Override
            public void onSuccess(int code, String message) {
				SHLog.i("code=" + code + ",msg=" + message);
				if(code == 0){
					try {
						JSONObject jo_msg = new JSONObject(message);
						// getString and getInt throw if "sm" or "force" is missing, which skips
						// the certification view; the success callback below still runs.
						String sm = jo_msg.getString("sm");
						JSONObject jsonObject = new JSONObject(sm);
						int force = jsonObject.getInt("force");
						//读取用户的认证状态
						if (!TextUtils.isEmpty(sm) && SDKSettings.isCertification.equals("0")) {
							IdCertificationView idCertificationView = new IdCertificationView(activity);
							if (force == 1) {
								idCertificationView.setForceView();
							}
							idCertificationView.setiLoginUnderAge(new IdCertificationBtn() {
								@Override
								public void onSuccess() {
									//认证成功后重新查询防沉迷限制
									UnderAgeRequest underAgeRequest = new UnderAgeRequest(activity);
									// Passing null means the repeated limit query notifies no
									// login listener.
									underAgeRequest.requestShowUnderAgeView(SDKSettings.uid, null);
								}

								@Override
								public void onCancelClick() {

								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}


					//sdk通用逻辑
					tCallBack.onUploadInfoCallback(true,REQUESTUPLOADINFO);
				}

			}

			@Override
			public void onError(int code, String message) {
				SHLog.e("code="+code+";msg="+message);
			}
		});

	}

}
