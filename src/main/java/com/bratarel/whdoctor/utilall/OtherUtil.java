/*
 * Small app helpers, mostly built on SPUtil preferences. They check login and today's sign-in,
 * blank the stored profile fields, register the JPush alias and tag, set and compare left
 * drawables on TextViews, broadcast a music pause, and resolve an image URL to Glide's cached
 * file.
 */
package com.bratarel.whdoctor.utilall;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bratarel.whdoctor.activity.LoginActivity;
import com.bratarel.whdoctor.core.Constants;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public class OtherUtil {

	
	/**判断用户是否登录**/
	public static boolean isLogined(Context context){
		// When the LOGIN flag is false, this both returns false and starts LoginActivity, so
		// callers only need to stop on false.
		boolean islogin=SPUtil.getBoolean("LOGIN", false);
		if(!islogin){
			context.startActivity(new Intent(context,LoginActivity.class));
		}
		return islogin;
	}

	/**判断用户该天是否签到*/
	public static boolean isSigninToday(){
		boolean isSignin = false;
		// Signed in means the SIGNIN preference equals TimeUtils.getToday() exactly, so the code
		// that stores SIGNIN must use the same format.
		String today = TimeUtils.getToday();
		String oldday = SPUtil.getString("SIGNIN","");
		if(today.equals(oldday)){
			isSignin = true;
		}
		return isSignin;
	}

	//清除用户所有信息
	public static void ClearPersonInfo(){
		// Only the second column, the preference key, is used. Each listed key is overwritten with
		// an empty string rather than removed, and the LOGIN flag is not touched here.
		String[][] keyPairs = {
				{"address", Constants.SP_ADDRESS},
				{"age", Constants.SP_AGE}, {"area", Constants.SP_AREA},
				{"backup", Constants.SP_BACKUP}, {"cId",
				Constants.SP_CID},
				{"birthday", Constants.SP_BIRTHDAY},
				{"email", Constants.SP_EMAIL},
				{"friendsInviteCode", Constants.SP_FRIENDSINVITECODE},
				{"headPic", Constants.SP_HEADPIC},
				{"hospital", Constants.SP_HOSPITAL},
				{"integralVal", Constants.SP_INTEGRALVAL},
				{"lastLoginIp", Constants.SP_LASTLOGINIP},
				{"lastLoginTime", Constants.SP_LASTLOGINTIME},
				{"level", Constants.SP_LEVEL}, {"orderNum",
				Constants.SP_ORDERNUM},
				{"ownerCode", Constants.SP_OWNERCODE},
				{"petName", Constants.SP_PETNAME},
				{"position", Constants.SP_POSITION},
				{"praiseVal", Constants.SP_PRAISEVAL},
				{"rankNum", Constants.SP_RANKNUM},
				{"relaOwnerCode", Constants.SP_RELAOWNERCODE},
				{"servArea", Constants.SP_SERVAREA},
				{"summary", Constants.SP_SUMMARY},
				{"userEname", Constants.SP_USERENAME},
				{"userId", Constants.SP_USEREID},
				{"userSex", Constants.SP_USERESEX},
				{"userSname", Constants.SP_USERESNAME},
				{"userType", Constants.SP_USERETYPE},
		};
		for(int i=0;i<keyPairs.length;i++){
			SPUtil.putString(keyPairs[i][1], "");
		}
	}
	
	//添加极光标签
	public static void addJpush(Context context,String[][] keyPairs){
		// Does nothing unless LOGIN is true. The stored user id becomes the alias, and the stored
		// area becomes the single tag.
		boolean islogin=SPUtil.getBoolean("LOGIN", false);
		if(islogin){
			String userId = SPUtil.getString(Constants.SP_USEREID, "");
			String area = SPUtil.getString(Constants.SP_AREA, "");
			Set<String> tags = new HashSet<String>();
	        tags.add(area);  
	       JPushInterface.setAliasAndTags(context, userId, tags, new TagAliasCallback(){
	    	   @Override
	    	   public void gotResult(int code, String alias, Set<String> resultTags) {
	    	   }
	       });
		}
	}
	
	//给TextView前面设置图片
	public static void setImageviewLeft(Context context,TextView textView,int image){
		// setCompoundDrawables draws with the drawable's own bounds, so they must be set first or
		// the image does not show.
		Drawable img_off = context.getResources().getDrawable(image);
		img_off.setBounds(0, 0, img_off.getMinimumWidth(),
				img_off.getMinimumHeight());
		textView.setCompoundDrawables(img_off, null, null, null);
	}
	//判断TextView前面的图片是否为指定图片
	public static boolean getImageviewLeft(Context context,TextView textView,int image){
		boolean isreturn = false;
		// Matching constant states means both drawables were loaded from the same resource. A left
		// drawable must already be set, since index 0 is dereferenced.
		if(textView.getCompoundDrawables()[0].getConstantState().
				equals(context.getResources().
						getDrawable(image).getConstantState())){
			isreturn = true;
		}
		return isreturn;
	}

	//暂停音乐
	public static void pauseMusic(Context context){
		Intent intent = new Intent();
		intent.setAction("com.android.music.musicservicecommand.pause");
		intent.putExtra("command", "pause");
		// Both the pause action and a command extra of "pause" go out in one broadcast to any
		// receiver listening for it.
		context.sendBroadcast(intent);
	}

	/**从缓存中获取路径**/
	public static String getImgPathFromCache(String url,Context context){
		// downloadOnly gives a future for Glide's cached copy of the source. get() blocks until
		// the download or cache lookup ends, so this must run off the main thread.
		FutureTarget<File> future = Glide.with(context)
				.load(url)
						.downloadOnly(100, 100);
		try {
			return future.get().getAbsolutePath();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		// Reached after an interruption or a failed load, so an empty string means no cached file.
		return "";
	}
}
