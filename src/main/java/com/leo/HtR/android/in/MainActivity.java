/*
 * Hosts the Unity player and exposes public bridge methods that hand login, payment, ad, sharing
 * and game-center requests to the VelviLixSdk singleton. It also relays each activity lifecycle
 * event to LeoGameAgent. onCreate stores the activity in a static field, and onInit and toastText
 * use that field to post work onto the UI thread. They therefore need onCreate to have run first.
 */
package com.leo.HtR.android.in;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.leo.game.sdk.LeoGameAgent;
import com.leo.game.sdk.LoginHelper;

import java.security.MessageDigest;

public class MainActivity extends com.unity3d.player.UnityPlayerActivity {

	/**
	 * Set only in onCreate; it holds the most recently created instance of this activity.
	 */
	private static Activity curContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		curContext = this;
	}
	
	public void onInit(final String marketId,final String appKey,final String secKey){
		// Initialisation is ordered on the UI thread: LeoGameAgent is initialised with market and
		// app key, then the VelviLixSdk is created, then LeoGameAgent receives its create event.
		curContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				LeoGameAgent.init(curContext,marketId,appKey);
				VelviLixSdk.getInstance().Create(curContext);
				LeoGameAgent.onCreate(curContext);
			}
		});
	}
	
	public void login(int _type){
		VelviLixSdk.getInstance().login(_type);
	}
	
	public void logout(){
		VelviLixSdk.getInstance().logOut();
	}
	
	public boolean isLogin(){
		return VelviLixSdk.getInstance().isLogin();
	}
	
	public void pay(String productId){
		VelviLixSdk.getInstance().pay(productId);
	}
	
	public void showBanner(String placementId){
		VelviLixSdk.getInstance().showBannerAd(placementId);
	}
	
	public void showInterstitial(String placementId){
		VelviLixSdk.getInstance().showInterstitialAd(placementId);
	}
	
	public void destroyBanner(){
		VelviLixSdk.getInstance().destroyBannerAd();
	}
	
	public void share(){
		VelviLixSdk.getInstance().share();
	}
	
	public boolean isShowGameCenter(){
		return VelviLixSdk.getInstance().isShowGameCenter();
	}
	
	public void openGameCenter(){
		VelviLixSdk.getInstance().openGameCenter();
	}
	
	/**
	 * Posted to the UI thread so this can be invoked from any thread.
	 */
	public void toastText(final String _text){
		curContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(curContext, _text, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LeoGameAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LeoGameAgent.onPause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		LeoGameAgent.onStop(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		LeoGameAgent.onStart(this);
	}
	
	@Override
	protected void onDestroy() {
		// Ads are torn down before the superclass destroy runs and before LeoGameAgent is told.
		VelviLixSdk.getInstance().destroyAd();
		
		super.onDestroy();
		LeoGameAgent.onDestroy(this);
	}
	
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	 		// LoginHelper sees every activity result before the superclass handles it.
	 		LoginHelper.onActivityResult(requestCode, resultCode, data);
	 		super.onActivityResult(requestCode, resultCode, data);
	 }
	
	// Logs the Base64 SHA hash of each signing certificate of the given package
	@SuppressLint("NewApi")
	private void generateKeyHash(String pkgName){
		try {
			PackageInfo info = getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String key = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				Log.e("KeyHashes", key);
			}
		} catch (Exception ex) {
			// Any failure, such as an unknown package name, only shows a short toast; the
			// concatenation prints null when the exception has no cause.
			Toast.makeText(curContext, "Exception:" + ex.getCause(), Toast.LENGTH_SHORT).show();
		}
	}

}
