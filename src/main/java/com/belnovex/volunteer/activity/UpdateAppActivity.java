/*
 * Prompts the user to update the app using a NewVersionInfo extra, then installs a cached APK or
 * starts a download once storage write permission is granted. onCreate reads the extra and
 * finishes at once if it is absent. Otherwise the dialog's confirm button routes through onClick
 * to clickUpdate, which registers a receiver for "DownloadApk" broadcasts before it checks
 * permission. The isUpdate flag switches the dialog between the update prompt and a permission
 * message. A forced update keeps the non-cancelable dialog and the activity open, so download
 * state and progress broadcasts can be shown in it; onDestroy unregisters the receiver.
 */
package com.belnovex.volunteer.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.belnovex.volunteer.R;
import com.belnovex.volunteer.dialog.YesOrNoDialog;
import com.belnovex.volunteer.entity.NewVersionInfo;
import com.belnovex.volunteer.util.DownloadApkUtil;
import com.belnovex.volunteer.util.FilePathUtil;
import com.belnovex.volunteer.util.IntentUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateAppActivity extends Activity implements View.OnClickListener{
	private YesOrNoDialog updateDialog;//更新Dialog
	private NewVersionInfo newVersionInfo;
	private Receiver mReceiver;
	
	/**
	 * True while the dialog offers the update, and false after storage permission is denied, when
	 * the confirm button opens the permission settings instead.
	 */
	private boolean isUpdate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		updateApk();
	}
	
	private void updateApk(){
		// The activity sets no layout of its own and all its UI is the dialog, so without this
		// extra there is nothing to show and it closes.
		newVersionInfo = getIntent().getParcelableExtra("NewVersionInfo");
		if(newVersionInfo != null){
			/*更新软件*/
			isUpdate = true;
			showUpdateDialog();
		}else{
			UpdateAppActivity.this.finish();
		}
	}
	
    private void showUpdateDialog(){
    	setUpdateDialog();
    	if(!updateDialog.isShowing()){//dialog是否显示
    		updateDialog.show();
		}
    }
    
    /**
     * Builds the dialog only once and on later calls only rewrites its message. A forced update
     * gets the two-argument constructor, cannot be cancelled and has no off-button listener, so
     * the user can only confirm. An optional update wires the off button to close. With isUpdate
     * false the message becomes the permission text, or the activity finishes if no dialog exists
     * yet.
     */
    private void setUpdateDialog(){
    	if(isUpdate){
    		if(updateDialog == null){
    			if(newVersionInfo.isForce()){
    				updateDialog = new YesOrNoDialog(UpdateAppActivity.this, false);
    				updateDialog.setCancelable(false);
    				updateDialog.setMessageText(getResources().getString(R.string.update_version_cue_4) + newVersionInfo.getVersionName() + getResources().getString(R.string.update_version_cue_5));
    			}else{
    				updateDialog = new YesOrNoDialog(UpdateAppActivity.this);
    				updateDialog.setOffBtnOnClickListener(this);
    				updateDialog.setMessageText(getResources().getString(R.string.update_version_cue_1) + newVersionInfo.getVersionName() + getResources().getString(R.string.update_version_cue_2));
    			}
    			updateDialog.setOnBtnOnClickListener(this);
    		}else{
    			if(newVersionInfo.isForce()){
    				updateDialog.setMessageText(getResources().getString(R.string.update_version_cue_4) + newVersionInfo.getVersionName() + getResources().getString(R.string.update_version_cue_5));
        		}else{
        			updateDialog.setMessageText(getResources().getString(R.string.update_version_cue_1) + newVersionInfo.getVersionName() + getResources().getString(R.string.update_version_cue_2));
        		}
    		}
    	}else{
    		if(updateDialog == null){
    			finish();
    		}else{
    			updateDialog.setMessageText(R.string.no_sd_card_read_and_write_permissions_1);
    		}
    	}
    }
    
    /**
     * Registers the receiver first so broadcasts from a download started below are caught. On
     * Android M and later, missing write permission triggers a request with code 257 and returns
     * early, and onRequestPermissionsResult repeats the install-or-download step. An optional
     * update closes the dialog and activity right away, while a forced one stays open to show
     * progress.
     */
    private void clickUpdate(){
		setReceiver();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if(ContextCompat.checkSelfPermission(UpdateAppActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
				if(ActivityCompat.shouldShowRequestPermissionRationale(UpdateAppActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
					ActivityCompat.requestPermissions(UpdateAppActivity.this,  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 257);
				}else{
					ActivityCompat.requestPermissions(UpdateAppActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 257);
				}
				return;
			}
		}
		File file = FilePathUtil.getApkFileByVersionName(newVersionInfo.getVersionName());
		if(file != null){
	  		// A zero-length file counts as absent, so an empty file is downloaded again rather
	  		// than installed.
	  		if(file.exists() && file.length() != 0){
	  			IntentUtil.installApk(UpdateAppActivity.this, file);
	  		}else{
	  			try {
					DownloadApkUtil.fileDownload(UpdateAppActivity.this, new URL(newVersionInfo.getDownloadPath()), file, newVersionInfo.isForce());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
	  		}
		}else{
			Toast.makeText(UpdateAppActivity.this, R.string.update_version_sd_error_cue, Toast.LENGTH_SHORT).show();
		}
		if(!newVersionInfo.isForce()){
			updateDialog.dismiss();
			UpdateAppActivity.this.finish();
		}
	}
	
    /**
     * Handles the answer to request 257. On a grant it runs the same install-or-download step as
     * clickUpdate, but here any exception also shows an error toast. On a denial, or on an empty
     * result array such as when the request is interrupted, isUpdate turns false and the same
     * dialog is reused for the permission message.
     */
    @Override  
	public void onRequestPermissionsResult(int requestCode,  
			@NonNull String[] permissions, @NonNull int[] grantResults) {  
    	if(requestCode == 257){
    		if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
    			if(newVersionInfo != null){
    				try {
    					File file = FilePathUtil.getApkFileByVersionName(newVersionInfo.getVersionName());
    					if(file != null){
    						if(file.exists() && file.length() != 0){
			    				IntentUtil.installApk(UpdateAppActivity.this, file);
			    			}else{
			    				DownloadApkUtil.fileDownload(UpdateAppActivity.this, new URL(newVersionInfo.getDownloadPath()), file, newVersionInfo.isForce());
			    			}
    					}else{
    						Toast.makeText(UpdateAppActivity.this, R.string.update_version_sd_error_cue, Toast.LENGTH_SHORT).show();
    					}
    				} catch (Exception e) {
    					e.printStackTrace();
    					Toast.makeText(UpdateAppActivity.this, R.string.update_version_error_cue, Toast.LENGTH_LONG).show();
    				}
		    	}else{
		    		Toast.makeText(UpdateAppActivity.this, R.string.update_version_error_cue, Toast.LENGTH_LONG).show();
		    	}
    			if(!newVersionInfo.isForce()){
    				updateDialog.dismiss();
    				UpdateAppActivity.this.finish();
    			}
	    	}else{
	    		isUpdate = false;
	    		showUpdateDialog();
	    	}
    	}
    }
	
	/**
	 * Registers at most one receiver per activity instance, because clickUpdate can run again
	 * after a retry.
	 */
	private void setReceiver(){
		if(mReceiver == null){
			mReceiver = new Receiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("DownloadApk");
			registerReceiver(mReceiver, intentFilter);
		}
	}

	@Override
	protected void onDestroy() {
		if(mReceiver != null){
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Reads the "what" extra of "DownloadApk" broadcasts. "isDownload" carries a state code from 0
	 * to 3 in the int extra of the same name and sets the shared DownloadApkUtil.isDownload flag.
	 * "DownloadSize" carries a float progress value for the dialog.
	 */
	public class Receiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				if("DownloadApk".equals(intent.getAction())){
					if("isDownload".equals(intent.getStringExtra("what"))){
						// An intent without the int extra falls back to 0 and clears the flag.
						switch(intent.getIntExtra("isDownload", 0)){
						case 0://空闲
							DownloadApkUtil.isDownload = false;
							break;
						case 1://正在下载
							DownloadApkUtil.isDownload = true;
							break;
						case 2://取消下载
							DownloadApkUtil.isDownload = false;
							//如果是强制升级
							if(newVersionInfo != null && newVersionInfo.isForce()){
								// Resets the still-open dialog to the update prompt text so the
								// user can confirm again.
								updateDialog.setMessageText(getResources().getString(R.string.update_version_cue_1) + newVersionInfo.getVersionName() + getResources().getString(R.string.update_version_cue_2));
							}
							break;
						case 3://下载失败 
							DownloadApkUtil.isDownload = false;
							// A forced update shows the failure in its open dialog; otherwise the
							// failure appears as a toast.
							if(newVersionInfo != null && newVersionInfo.isForce()){
								updateDialog.setMessageText(getString(R.string.update_version_error_cue));
							}else{
								Toast.makeText(context, R.string.update_version_error_cue, Toast.LENGTH_SHORT).show();
							}
							break;
						}
					}else if("DownloadSize".equals(intent.getStringExtra("what"))){
						// Progress is written only while the dialog is visible, with the float
						// formatted into the update_version_cue_11 string.
						if(updateDialog.isShowing()){
							float download_progress = intent.getFloatExtra("downloadSize", 0f);
							updateDialog.setMessageText(String.format(getString(R.string.update_version_cue_11), download_progress));
						}
					}
				}
			}
		}
	}

	/**
	 * Only an optional update has a listener on y_n_offbtn. After a denial, y_n_onbtn sets
	 * isUpdate back to true, opens the settings screen and restores the prompt text, so the next
	 * tap retries clickUpdate.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.y_n_offbtn:
			updateDialog.dismiss();
			UpdateAppActivity.this.finish();
			break;
		case R.id.y_n_onbtn:
			if(isUpdate){
				clickUpdate();
			}else{
				/*跳转到应用的权限设置界面*/
				isUpdate = true;
				IntentUtil.toPermissionsSetting(this);
				setUpdateDialog();
			}
			break;
		}
	}
}
