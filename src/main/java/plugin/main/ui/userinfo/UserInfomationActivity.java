/*
 * Shows the logged-in user's profile, which is parsed from a JSON string in preferences, and lets
 * the user edit the nickname, sex and avatar, then save them. Nickname and sex are edited in
 * AlertUserInfoActivity and come back through onActivityResult, which only updates the labels. An
 * avatar comes from the camera or the album, may be cropped into a temporary file, and is uploaded
 * by UploadFileTool; the upload result arrives as a SaveImageEvent. The save button sends the
 * labels and the avatar URL through MineHttp, and the responses return to the onEventMainThread
 * handlers. These handlers need the EventBus registration made in onCreate and removed in
 * onDestroy.
 */
package plugin.main.ui.userinfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import core.chat.control.LoginControl;
import core.chat.log.L;
import core.chat.log.T;
import core.chat.utils.ABPrefsUtil;
import core.dl.DLActivity;
import core.dl.internal.DLIntent;
import core.dl.internal.DLPluginManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import plugin.main.R;
import plugin.main.bean.FastBaseMessageEvent;
import plugin.main.event.FastEditImgurlSexEvent;
import plugin.main.event.FastQueryBuyInfoEvent;
import plugin.main.event.SaveImageEvent;
import plugin.main.http.MineHttp;
import plugin.main.utils.ColorRoundedBitmapDisplayer;
import plugin.main.utils.ComfigDialog;
import plugin.main.utils.UploadFileTool;

/**
 * User information activity
 */
public class UserInfomationActivity extends DLActivity {

	public static final int REQUEST_CODE = 0x11111111;
	public static final String DATA = "data";
	/**
	 * These codes are matched in onActivityResult; the crop step uses the literal 11 instead,
	 * which differs from all of them.
	 */
	public static final int REQUEST_CODE_FROM_CAMERA = 100;
	public static final int REQUEST_CODE_FROM_ALBUM = 101;
	public static final int REQUEST_CODE_FROM_ALERUSERINFO = 102;
	/**
	 * Built in onCreate before initView runs, so every displayImage call in this class finds it
	 * set.
	 */
	DisplayImageOptions options;

	@Bind(R.id.me_head) ImageView headphoto;
	@ViewInject(R.id.rl_personphoto) RelativeLayout rl_head_phot;
	@Bind(R.id.rl_user_name) RelativeLayout rl_username;
	@Bind(R.id.rl_local) RelativeLayout rl_local;
	@Bind(R.id.tv_user_local) TextView tv_local;
	@Bind(R.id.rl_user_introduce) RelativeLayout rl_introduce;
	@Bind(R.id.tv_user_name) TextView tv_username;
	@Bind(R.id.tv_introduce) TextView tv_sex;

	@Bind(R.id.tv_left) TextView tv_left;
	@Bind(R.id.tv_title) TextView tv_title;
	@Bind(R.id.tv_right) TextView tv_right;

	/**
	 * Written only when an edit result comes back with type 3.
	 */
	private String mValue = "";
	/**
	 * Stays null if parsing throws; initView, onClick and the save path all check it before use.
	 */
	FastQueryBuyInfoEvent userInfo;
	/**
	 * Starts as the URL shown by initView and is replaced by the uploaded path in the
	 * SaveImageEvent handler; the save button sends whatever it holds.
	 */
	private String prepareUploadImageUrl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_info_layout);	
		ButterKnife.bind(this);
		// Registered before any request is sent, so upload and save responses reach the handlers
		// below.
		EventBus.getDefault().register(this);
		String userInfoJson = ABPrefsUtil.getPrefsUtil("plugin.main").getString("userInfo", null);
		// If parsing throws, the assignment never happens and userInfo keeps its null default.
		try {
		userInfo =JSON.parseObject(userInfoJson,FastQueryBuyInfoEvent.class);
		
			L.e("userinfo="+userInfo);
		} catch (Exception e) {
			e.printStackTrace();
			T.ds(that, "尚未登陆");
		}

		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving the memory per cached
		// avatar.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new ColorRoundedBitmapDisplayer(360,10))
				.build();
		// Must follow the options builder, because initView passes options to ImageLoader.
		initView();
	}

//refresh view
	private void initView() {
		
		tv_title.setText("个人信息");
		tv_right.setText("保存");
		// With no profile, no label is filled and prepareUploadImageUrl stays null.
		if(userInfo!=null&&userInfo.QuickBaseResponse!=null){
			
			if(!TextUtils.isEmpty(userInfo.QuickBaseResponse.nickName)){
		 tv_username.setText(userInfo.QuickBaseResponse.nickName);
				
			}else{
				tv_username. setHint("未设置");
			}
           if(!TextUtils.isEmpty(userInfo.QuickBaseResponse.sex)){
        	   
        	   // "0" shows 女 and any other non-empty value shows 男; for example "1" and "2" both
        	   // show 男.
        	   if("0".equals(userInfo.QuickBaseResponse.sex)){
        		   tv_sex.setText("女");
        	   }else{
        		   tv_sex.setText("男");
        	   }
				
			}else{
				tv_sex.setHint("未设置");
			}
           tv_local.setText("快够接口没有");
          String headUrl;
          // An empty imgUrl passes a fixed literal to the loader, and that literal also becomes
          // prepareUploadImageUrl.
          if(TextUtils.isEmpty(userInfo.QuickBaseResponse.imgUrl)){
            	
        	  headUrl= "aaasddd";
			
			  }else{
				  headUrl =userInfo.QuickBaseResponse.imgUrl;
			  }
  	  
  	  ImageLoader.getInstance().displayImage(headUrl, headphoto, options);
  	  //头像地址
  	  prepareUploadImageUrl = headUrl;
		}


	}

	@OnClick({ R.id.rl_personphoto, R.id.rl_user_name, R.id.rl_local,
			R.id.rl_user_introduce, R.id.tv_left, R.id.tv_right})
	public void onClick(View v) {

		// Only the nickname and sex rows use this intent; its "type" extra comes back in the
		// result and selects which label is updated.
		final DLIntent intent = new DLIntent(null, AlertUserInfoActivity.class);
		switch (v.getId()) {
		case R.id.rl_personphoto:
			// Position 0 opens the camera and position 1 opens the gallery picker; position 2 only
			// closes the dialog.
			final ComfigDialog comfigDialog = new ComfigDialog(that);
			comfigDialog.myDialog("拍照", "从相册获取图片");
			comfigDialog.setOnItemClickListener(new ComfigDialog.OnItemClickListener() {

				@Override
				public void onItemClick(View v, int position) {
					if (position == 0) {
						Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
						// Started on that, so the result returns to onActivityResult here.
						that.startActivityForResult(intent, REQUEST_CODE_FROM_CAMERA);
						comfigDialog.dismiss();
					}
					if (position == 1) {
						Intent intent = new Intent(Intent.ACTION_PICK);
						intent.setType("image/*");
						that.startActivityForResult(intent,REQUEST_CODE_FROM_ALBUM);
						comfigDialog.dismiss();
					}
					if (position == 2) {
						comfigDialog.dismiss();
					}
				}
			});
			break;

		case R.id.rl_user_name:
			intent.putExtra("type", 1);
			intent.putExtra("title", "昵称");
			intent.putExtra("hint", "请输入6到20中英文字符");
			// The "value" extra pre-fills the editor; without a nickname it gets a fixed
			// placeholder text.
			if(userInfo!=null&&userInfo.QuickBaseResponse!=null&&!TextUtils.isEmpty(userInfo.QuickBaseResponse.nickName)){
				intent.putExtra("value", ""+userInfo.QuickBaseResponse.nickName);
			}else{
				intent.putExtra("value", "未设置昵称");
			}
			
			DLPluginManager.getInstance(this).startPluginActivityForResult(that, intent, REQUEST_CODE_FROM_ALERUSERINFO);
			break;

		case R.id.rl_user_introduce:
			intent.putExtra("type", 2);
			intent.putExtra("title", "性别");
			
			// Sex "0" sends 女; any other case, including a missing profile, sends 男.
			if(userInfo!=null&&userInfo.QuickBaseResponse!=null&&"0".equals(userInfo.QuickBaseResponse.sex)){
				intent.putExtra("value", "女");
			}else{
				intent.putExtra("value", "男");
			}

			DLPluginManager.getInstance(this).startPluginActivityForResult(that, intent, REQUEST_CODE_FROM_ALERUSERINFO);
			break;

		case R.id.tv_left:
			finish();
			break;
		case  R.id.tv_right:
			
			// Saving needs the parsed profile, because the edited values are written into it
			// before the request.
			if(userInfo==null){
				
				le("userInfo == null");
				return;
			}
			if(userInfo.QuickBaseResponse==null){
				le("userInfo.QuickBaseResponse == null");
				return;
			}
			L.e("联网修改信息");
			// The edited values are copied into userInfo before the request. On success, the same
			// object is posted on a successful save, so subscribers receive the edited profile.
			userInfo.QuickBaseResponse.imgUrl = prepareUploadImageUrl;
			userInfo.QuickBaseResponse.nickName = tv_username.getText().toString();
			
			// Mapping used on save: "男" gives "1", "女" gives "0", and an unset sex stays as it was.
			// This matches initView, where "0" is shown as 女.
			if("男".equals(tv_sex.getText().toString().trim())){
				userInfo.QuickBaseResponse.sex="1";
			}else if(!TextUtils.isEmpty(tv_sex.getText().toString().trim())){
				userInfo.QuickBaseResponse.sex = "0";
			}
			
			// The result returns as a FastEditImgurlSexEvent.
			MineHttp.getInstance().fastEditImgurlSex(prepareUploadImageUrl,
					tv_username.getText().toString(), 
					userInfo.QuickBaseResponse.sex, that);
			
			break;

		default:
			break;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering stops EventBus from delivering events to this destroyed activity.
		EventBus.getDefault().unregister(this);
		ButterKnife.unbind(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // 处理结果
		L.e("onActivityResult" + " requestCode=" + requestCode + "  data=" + data);
        // Edit results only change the labels; nothing reaches the server until the save button is
        // pressed.
        if (requestCode == REQUEST_CODE_FROM_ALERUSERINFO) {
            if (data != null) {
                String value = data.getStringExtra("value");
                int type = data.getIntExtra("type", 0);
                L.e("value=" + value + "  type=" + type);

                if (type == 1) {
                    tv_username.setText(value);
                }
                if (type == 2) {
                	tv_sex.setText(value);
                }
                if (type == 3) {
                    mValue = value;
                }

            }
        } else 
            if (requestCode == REQUEST_CODE_FROM_CAMERA) {
                if (data != null) {
                	Uri uri = data.getData();
                	L.e("相机图片uri = " + uri);
                	handle(uri,data);
                }


        }
        
        // Album results take the same route as camera results: a Uri leads to cropping.
        if (requestCode == REQUEST_CODE_FROM_ALBUM) {
            if (data != null) {
            	
            	Uri uri = data.getData();
            	L.e("相册图片uri = " + uri);
            	handle(uri,data);
            }
        }else if(requestCode ==11){//裁剪头像返回
        	if (data != null) {
                L.e("图片的data.getData() = " + data.getData() + "    ;图片的data.getExtras() = "+ data.getExtras());
                // Neither data nor extras counts as a cancelled crop. Otherwise the cropper has
                // already written into mTempFile through the "output" extra, so that file is
                // uploaded.
                if (data.getData() == null && data.getExtras() == null) {
                	deleteTempFile();
				}else{ 	
					L.e("图片mTempFile的路径 = "+mTempFile.getPath());
					L.e("上传前图片的大小 = "+mTempFile.length());
					UploadFileTool.uploadNormalFile(mTempFile.getPath());
					T.s(that, "正在上传头像！");
				}
			}else{
				deleteTempFile();
			}
        }


	}
	
	
	 /**
	  * A null Uri means the image is read from the "data" extra, reduced to a 300 by 300 centre
	  * thumbnail, then saved and uploaded with no cropping. A non-null Uri is sent to the cropper.
	  */
	 public  void handle(Uri uri,Intent data) {
	        if (uri == null) {
	    		Bundle extras = data.getExtras();  
	    		 	L.e("图片bundle = " + extras);
	    		    if(extras != null ){     
	    		    	   // The small Bitmap returned by the camera
	    		    	   Bitmap bitmap = (Bitmap) extras.get("data");  
	    		    	   int width = 300; 
	    		    	   int height = 300;     
	    		    	   // The picture is scaled to a small picture  
	    		    	   bitmap = ThumbnailUtils.extractThumbnail(bitmap , width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);     
	    		    	   L.e("保存并上传缩略图片-------");
	    		    	   saveImageAndUpLoad(bitmap);
	    		    	                  } 
	    		
	    		
	        } else {
	            crop(uri);
	        }
	        
	        
	    }
	 private File mTempFile;
	    private void crop(Uri uri) {
		         // The same temp file is reused for every capture; null means external storage is
		         // unmounted and nothing is started.
		         mTempFile = getTempFile();
		         if (mTempFile == null) {
		        	 return;
		         }
		         
		         Intent intent = new Intent("com.android.camera.action.CROP");  
		         intent.setDataAndType(uri, "image/*");
		         intent.putExtra("crop", "true");// 才能出aspectX aspectY 比例  
		         intent.putExtra("aspectX", 1);// x:y=1:1  
		         intent.putExtra("aspectY", 1);  
		         intent.putExtra("outputX", 300);// 输出图片大小  
		         intent.putExtra("outputY", 300);  
		         intent.putExtra("outputFormat", "JPEG");// 返回格式  
		         // With "return-data" false the image is not placed in the result intent, so the
		         // request 11 branch reads mTempFile instead.
		         intent.putExtra("output", Uri.fromFile(mTempFile));  
		         intent.putExtra("noFaceDetection", true); // no face detection  
		         intent.putExtra("return-data", false);
		         that.startActivityForResult(intent, 11);
	    }
	    
	    /**
	     * Does nothing for a null or recycled bitmap. Otherwise it writes the bitmap as a
	     * quality-100 JPEG into the temp file and starts the upload; the result arrives as a
	     * SaveImageEvent.
	     */
	    private void saveImageAndUpLoad(Bitmap bmp){
	    	if(bmp!= null && !bmp.isRecycled()){
	    		 L.e("bmp = "+bmp.getHeight());  
	    		mTempFile = getTempFile();
	    		if (mTempFile == null) {
	    			return;
	    		}
	    		L.e("图片路径 = "+mTempFile.getPath());
        		   try {
					// A failure here is caught and ignored; the exists check below decides whether
					// writing goes ahead.
					mTempFile.createNewFile();
				} catch (IOException e1) {
				}
	    		try{
	    			if(mTempFile.exists()){
	    				L.e("图片文件创建成功");
		    		       // try-with-resources closes the stream even when compress or flush
		    		       // throws.
		    		       try (FileOutputStream fos = new FileOutputStream(mTempFile)) {
		    		           bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		    		           fos.flush();
		    		       }
		    		       L.e("图片bmp写入文件夹成功");
		    		       //上传
		    		       UploadFileTool.uploadNormalFile(mTempFile.getPath());
	    			}else{
	    				Toast.makeText(that, "上传头像失败", Toast.LENGTH_SHORT).show();
	    				deleteTempFile();
	    			}
	
	    		}catch(IOException e){  
	    			   e.printStackTrace();  
	    			   T.s(that, "保存头像失败！");
	    			   deleteTempFile();
	    		}  
	    	}  
	   }

	  //临时文件
	   private File getTempFile(){
		   // Returns null only for MEDIA_UNMOUNTED; any other state gets a file. The name is
		   // fixed, so each capture overwrites the last one.
		   File fs = null;
			 String sdStatus = Environment.getExternalStorageState(); 
			 if(sdStatus.equals(Environment.MEDIA_UNMOUNTED)) { 
				 Toast.makeText(that, "不存在sd卡,不可以上传图片", Toast.LENGTH_SHORT).show();
			    fs= null;
			} else {
	 		    fs = new File(Environment.getExternalStorageDirectory(), "name.jpg"); 
			}
			 return fs;

	   }


	   //删除临时文件
	   private void deleteTempFile() {
		   // Deletes only an existing regular file, so repeated calls and a null mTempFile are
		   // harmless.
		   if (mTempFile != null && mTempFile.exists() && mTempFile.isFile()) {
				mTempFile.delete();
			}
	   }
	   
	/**
	 * Returns the absolute path after writing, "" when storage is unmounted or the file does not
	 * already exist, and null on IOException. It writes only into an existing file.
	 */
	private String saveImage(Bitmap bmp) {
		String fileNameString = "";
		String sdStatus = Environment.getExternalStorageState();
		if (sdStatus.equals(Environment.MEDIA_UNMOUNTED)) {
			Toast.makeText(this, "不存在sd卡,不可以上传图片", Toast.LENGTH_SHORT).show();
		} else {
			String filepath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			Log.e("filepath", filepath);
			File file = new File(filepath);
			if (!file.exists()) {
				file.mkdir();
			}
			String temp = filepath + "/" + "name" + ".jpg";
			File fileTemp = new File(temp);
			try {
				if (fileTemp.exists()) {
					FileOutputStream fos = new FileOutputStream(fileTemp);
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();
					fileNameString = fileTemp.getAbsolutePath();
				} else {
					fileNameString = "";
					Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
				}

			} catch (IOException e) {
				e.printStackTrace();
				T.s(that, "保存头像失败！");
				fileNameString = null;
			}
		}
		return fileNameString;
	}

  //回调
	public void onEventMainThread(FastBaseMessageEvent event){
		// Code "0" counts as success and triggers a fresh seller-info query for the logged-in user
		// id.
		L.e(event.toString());
		if("0".equals(event.quickBaseResponse.code)){
			
			T.show(that, "修改成功", 500);
			MineHttp.getInstance().fastQuerySellerInfo(LoginControl.getUserId(), that);
		}else{
			T.show(that, "修改失败", 500);
		}
	}
	/**
	 *  上传完图片的返回
	 * @param event
	 */
	public void onEventMainThread(SaveImageEvent event){
		
		// A null event skips straight to the temp file cleanup below.
		if(event != null){
			L.e("上传图片返回" + event.toString());
			if(!TextUtils.isEmpty(event.path)){
				// The new path is stored for the next save and shown right away, but nothing is
				// sent to the server until the save button is pressed.
				prepareUploadImageUrl = event.path;  ImageLoader.getInstance().displayImage(event.path, headphoto, options);
				T.s(that, "上传成功请点击保存");
				
			}else{
				//头像上传失败
				T.s(that, "上传失败");
			}
		}
		// The temp file is removed after every upload result, whether it succeeded, failed or had
		// no event.
		deleteTempFile();
	}

	   public void onEventMainThread(FastEditImgurlSexEvent event) {
		   
		   
		    // On success the profile edited in onClick is posted to other subscribers. A failure
		    // that carries a desc shows it and then a fixed message; a failure without one shows
		    // nothing.
		    if (event.QuickBaseResponse != null && "0".equals(event.QuickBaseResponse.code)) {
		    	
		    	EventBus.getDefault().post(userInfo);
		      if("男".equals(tv_sex.getText().toString())){
			  }else if("女".equals(tv_sex.getText().toString())){
			  }
		      
		      T.s(that, "保存成功");
		     
			} else if (event.QuickBaseResponse != null && !TextUtils.isEmpty(event.QuickBaseResponse.desc)) {
				T.ds(that, event.QuickBaseResponse.desc);
				
				T.s(that, "保存失败，登陆失效，请重新登陆");
			}
		    }

}
