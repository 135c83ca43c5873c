/*
 * Screen that collects a consignee name, phone, street, a region picked in MyCityActivity and
 * cropped photos of both ID card sides, then posts them as one form to the shop API. Photos pass
 * through chained activity results: a camera or album pick, then the system crop activity, whose
 * returned bitmap is shown, saved under the app's external files directory and kept as a Base64
 * string for upload. Region ids and the two Base64 strings wait in fields until commit reads the
 * text boxes and sends the form. When launched with the extra "adapter" equal to 12, the screen is
 * prefilled to edit an existing address, and that address id is sent along.
 */
package com.pelreren.aishangmei.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aishangwo.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.pelreren.aishangmei.beans.Status;
import com.pelreren.aishangmei.beans.User;
import com.pelreren.aishangmei.customviews.SelectPicPopupWindow;
import com.pelreren.aishangmei.tools.BitMapToBase64;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNewAddressActivity extends Activity implements OnClickListener {
	/**
	 * Single endpoint for every request; the server operation is chosen by the "fun" body
	 * parameter, not by the URL.
	 */
	private static final String uploadHost = "http://shop.example/mapi.php?";
	/**
	 * Base64 of the cropped front-side bitmap, sent as id_card_photo1; stays null until a crop
	 * result arrives under request code 3.
	 */
	private String strImage;
	/**
	 * Base64 of the cropped back-side bitmap, sent as id_card_photo2; stays null until a crop
	 * result arrives under request code 5.
	 */
	private String stImage;
	private TextView btnCommit;
	private LinearLayout btnBack;
	/**
	 * Directory for both card images, ending in a slash so file names can be appended directly; it
	 * is static and set in onCreate before initUI uses it.
	 */
	private static String path;
	private EditText edConName, edConPhone, edStreet;
	private RelativeLayout relativeZone;// 所选城市
	private TextView tvBackContent;// 所选城市地址后续显示
	private String provinceName, cityName, zoneName;
	private String User_id = User.getInstance().getId();
	/**
	 * Region ids are held as strings because they go straight into the form body.
	 */
	private String zoneId, provinceId, cityId, zoneCode;
	/**
	 * Set only in edit mode; otherwise it is still null when the form is posted.
	 */
	private String addressId;
	private String name;
	private String phone;
	private String Street;
	private RelativeLayout reIdCardFront, reIdOther;// 顶部身份证正反面
	private ImageView imCard, imOtherSide;
	private String idCard;
	private HttpUtils httpUtils;
	private Bitmap idcard;
	private Bitmap idother;
	/**
	 * Shared by both picker listeners; it holds whichever popup was opened last, and that is the
	 * one each listener dismisses.
	 */
	private SelectPicPopupWindow menuWindow; // 自定义的弹出框类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addnewaddress);
		httpUtils = new HttpUtils();
		// Must run before initUI, which builds a File from path and creates the directory.
		path = getExternalFilesDir("myidcard") + "/";// 本应用自己的目录，不放在公共的SD卡目录
		initUI();
	}

	private void initUI() {
		btnCommit = (TextView) findViewById(R.id.btn_inforCommit);
		edConName = (EditText) findViewById(R.id.ed_consigneeName);
		edConPhone = (EditText) findViewById(R.id.ed_consigneePhone);
		edStreet = (EditText) findViewById(R.id.ed_Street);
		btnBack = (LinearLayout) findViewById(R.id.image_back);
		imCard = (ImageView) findViewById(R.id.im_idcard);// 顶部身份证图像
		imOtherSide = (ImageView) findViewById(R.id.im_othersise);// 顶部身份证图像
		btnBack.setOnClickListener(this);
		btnCommit.setOnClickListener(this);
		tvBackContent = (TextView) findViewById(R.id.tv_backContent);
		relativeZone = (RelativeLayout) findViewById(R.id.relative_zone);
		reIdCardFront = (RelativeLayout) findViewById(R.id.relative_IdCardFront);// 顶部身份证图像正面
		reIdOther = (RelativeLayout) findViewById(R.id.relative_otherSide);// 顶部身份证图像反面

		relativeZone.setOnClickListener(this);
		reIdCardFront.setOnClickListener(this);
		reIdOther.setOnClickListener(this);

		// 修改后的收货地址的接收
		provinceName = getIntent().getStringExtra("provinceName");
		cityName = getIntent().getStringExtra("cityName");
		zoneName = getIntent().getStringExtra("zoneName");
		// Missing extras default to 0, 1 and 2; for example, an intent without cityId gives cityId
		// the string "1".
		provinceId = String.valueOf(getIntent().getIntExtra("provinceId", 0));
		cityId = String.valueOf(getIntent().getIntExtra("cityId", 1));
		zoneId = String.valueOf(getIntent().getIntExtra("zoneId", 2));
		// The directory is created up front so the camera has somewhere to write its output file.
		File file = new File(path);
		file.mkdirs();
		// In edit mode the ids arrive as string extras and replace the values just read from int
		// extras; an absent extra makes its field null.
		if (getIntent().getIntExtra("adapter", 0) == 12) {
			edConName.setText(getIntent().getStringExtra("adapterName"));
			edConPhone.setText(getIntent().getStringExtra("adapterPhone"));
			tvBackContent.setText(getIntent().getStringExtra("adapterProvince"));
			edStreet.setText(getIntent().getStringExtra("adapterStreet"));
			provinceId = getIntent().getStringExtra("provinceId");
			cityId = getIntent().getStringExtra("cityId");
			zoneId = getIntent().getStringExtra("zoneId");
			addressId = getIntent().getStringExtra("addressId");

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_inforCommit:// 提交信息
			name = edConName.getText().toString();
			phone = edConPhone.getText().toString();
			Street = edStreet.getText().toString();
			// Both branches post the same fields with the same fun value; they differ only in the
			// toast text.
			if (getIntent().getIntExtra("adapter", 0) == 12) {
				initEditPostMap();
			} else {
				initPostBitMap();
			}
			// The post is asynchronous, so the screen opens SearchAddressActivity and finishes
			// without waiting for the server reply.
			Intent intentSearch = new Intent(AddNewAddressActivity.this, SearchAddressActivity.class);
			startActivity(intentSearch);
			finish();
			break;
		case R.id.relative_zone:
			Intent intent = new Intent(this, MyCityActivity.class);
			// The chosen region comes back under request code 12 in onActivityResult.
			startActivityForResult(intent, 12);
			break;
		case R.id.relative_IdCardFront:// 身份证正面
			// The front side uses itemsOnClick, whose requests use code 2 for the camera and code
			// 1 for the album.
			menuWindow = new SelectPicPopupWindow(AddNewAddressActivity.this, itemsOnClick);
			menuWindow.showAtLocation(findViewById(R.id.pop_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			break;
		case R.id.relative_otherSide:// 身份证反面
			menuWindow = new SelectPicPopupWindow(AddNewAddressActivity.this, newitemsOnClick);
			menuWindow.showAtLocation(findViewById(R.id.pop_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		}
	}

	// 身份证正面的选图弹出框
	private OnClickListener itemsOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// 隐藏弹出窗口
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				// 拍照
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full photo to this file; onActivityResult for code 2
				// reopens the same path to crop it.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path, "idcard.jpg")));
				startActivityForResult(intent, 2);
				break;
			case R.id.btn_pick_photo:
				// 从相册，本地相册
				Intent intents = new Intent(Intent.ACTION_PICK, null);
				intents.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// The album returns the picked image's URI in the result data, which code 1 hands
				// to cropPhoto.
				startActivityForResult(intents, 1);
				break;
			}
		}
	};
	// 身份证反面的选图弹出框
	private OnClickListener newitemsOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				// 拍照
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path, "idOther.jpg")));
				// The back side follows the same pattern with its own file and codes: 4 for the
				// camera and 6 for the album.
				startActivityForResult(intent, 4);
				break;
			case R.id.btn_pick_photo:
				// 从相册，本地相册
				Intent intents = new Intent(Intent.ACTION_PICK, null);
				intents.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intents, 6);
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request codes form chains. Front-side codes 1 and 2 lead to crop code 3, back-side codes
		// 6 and 4 lead to crop code 5, and 12 is the region picker. For example, a back photo
		// taken by camera returns 4, which crops idOther.jpg and later returns 5 with the bitmap.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				cropPhoto(data.getData(), 3);// 裁剪图片
			}
			break;
		case 2:
			// A camera result carries no data URI, so the file passed as EXTRA_OUTPUT is read
			// back; path already ends in a slash, and the doubled slash names the same file.
			File temp = new File(path + "/idcard.jpg");
			cropPhoto(Uri.fromFile(temp), 3);// 裁剪图片
			break;
		case 3:
			// The crop activity returns the bitmap itself in the "data" extra because cropPhoto
			// sets return-data.
			if (data != null) {
				Bundle extras = data.getExtras();
				idcard = extras.getParcelable("data");
				if (idcard != null) {
					setPicToView(idcard);// 保存在SD卡中
					imCard.setImageBitmap(idcard);// 用ImageView显示出来
					// This Base64 string is what gets uploaded; the saved file and the ImageView
					// are only local copies.
					strImage = BitMapToBase64.bitmapToBase64(idcard);
					Log.e("strImage", strImage);
				}
			}
			break;
		case 4:

			File temp2 = new File(path + "/idOther.jpg");
			cropPhoto(Uri.fromFile(temp2), 5);// 裁剪图片
			break;
		case 5:
			if (data != null) {
				Bundle extras = data.getExtras();
				idother = extras.getParcelable("data");
				if (idother != null) {
					setMyPicToView(idother);// 保存在SD卡中
					imOtherSide.setImageBitmap(idother);// 用ImageView显示出来
					stImage = BitMapToBase64.bitmapToBase64(idother);
					Log.e("stImage", stImage);
				}
			}
			break;
		case 6:
			if (resultCode == RESULT_OK) {
				cropPhoto(data.getData(), 5);// 裁剪图片
			}
			break;
		case 12:
			if (resultCode == RESULT_OK) {
				provinceName = data.getStringExtra("provinceName");
				cityName = data.getStringExtra("cityName");
				zoneName = data.getStringExtra("zoneName");
				provinceId = String.valueOf(data.getIntExtra("provinceId", 0));
				cityId = String.valueOf(data.getIntExtra("cityId", 1));
				zoneId = String.valueOf(data.getIntExtra("zoneId", 2));
				// The names are joined with no separators for the label; the ids kept above are
				// what the form sends.
				tvBackContent.setText(provinceName + cityName + zoneName);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the system crop activity for a square crop scaled to 150 by 150 pixels and returned
	 * inline, so the result for the given code arrives as a small bitmap rather than a file.
	 */
	public void cropPhoto(Uri uri, int code) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, code);

	}

	// 设置身份证正面
	private void setPicToView(Bitmap mBitmap) {
		// Writes the cropped front image over idcard.jpg as a JPEG at quality 100, replacing the
		// camera original; it does nothing when external storage is not mounted.
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		FileOutputStream b = null;

		File file = new File(path);
		// Recreates the directory in case it was removed after initUI; mkdirs simply returns false
		// if it already exists.
		file.mkdirs();// 创建文件夹

		String fileName = path + "idcard.jpg";

		try {
			b = new FileOutputStream(fileName);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// Flush and close run whether or not compress succeeded; b is still null if the stream
			// could not be opened.
			try {
				if (b != null) {
					b.flush();
					b.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 设置身份证反面
	private void setMyPicToView(Bitmap mBitmap) {
		// Same steps as setPicToView, but for the back image, idOther.jpg.
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		FileOutputStream b = null;

		File file = new File(path);
		file.mkdirs();// 创建文件夹

		String fileName = path + "idOther.jpg";

		try {
			b = new FileOutputStream(fileName);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (b != null) {
					b.flush();
					b.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 上传发送所收资料
	private void initPostBitMap() {
		// Builds the form from the fields set earlier: region ids, text field values and both
		// Base64 images; country, id_card and zipcode are fixed strings.
		RequestParams params = new RequestParams();
		params.addBodyParameter("fun", "address_edit");
		params.addBodyParameter("address_id", addressId);
		params.addBodyParameter("user_id", User_id);
		params.addBodyParameter("consignee", name);
		params.addBodyParameter("country", "1");
		params.addBodyParameter("province", provinceId);
		params.addBodyParameter("city", cityId);
		params.addBodyParameter("district", zoneId);
		params.addBodyParameter("address", Street);
		params.addBodyParameter("id_card", "123456789");
		params.addBodyParameter("zipcode", "471888");
		params.addBodyParameter("mobile", phone);
		params.addBodyParameter("id_card_photo1", strImage);
		params.addBodyParameter("id_card_photo2", stImage);
		// Sets a 1000 ms cache expiry on the shared HttpUtils before this request.
		httpUtils.configCurrentHttpCacheExpiry(1000);
		httpUtils.send(HttpMethod.POST, uploadHost, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(AddNewAddressActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				String result = responseInfo.result;
				Log.e("msg", "onSuccess");
				Status status;
				try {
					// Expects a body like {"status":{"code":1}}, where code 1 means success; a
					// body without a status object or an integer code throws JSONException, which
					// is only logged, and no toast appears.
					JSONObject SObj = new JSONObject(result).getJSONObject("status");
					status = new Status();
					status.setCode(SObj.getInt("code"));
					if (status.getCode() == 1) {
						Toast.makeText(AddNewAddressActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(AddNewAddressActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("msg", e.toString());
				}
			}

		});

	}

	/**
	 * Edit-mode counterpart of initPostBitMap: it sends the identical form, including the
	 * address_id from the edit intent, and its toasts use "send" wording.
	 */
	private void initEditPostMap() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("fun", "address_edit");
		params.addBodyParameter("address_id", addressId);
		params.addBodyParameter("user_id", User_id);
		params.addBodyParameter("consignee", name);
		params.addBodyParameter("country", "1");
		params.addBodyParameter("province", provinceId);
		params.addBodyParameter("city", cityId);
		params.addBodyParameter("district", zoneId);
		params.addBodyParameter("address", Street);
		params.addBodyParameter("id_card", "123456789");
		params.addBodyParameter("zipcode", "471888");
		params.addBodyParameter("mobile", phone);
		params.addBodyParameter("id_card_photo1", strImage);
		params.addBodyParameter("id_card_photo2", stImage);
		httpUtils.configCurrentHttpCacheExpiry(1000);
		httpUtils.send(HttpMethod.POST, uploadHost, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(AddNewAddressActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				String result = responseInfo.result;
				Log.e("msg", "onSuccess");
				Status status;
				try {
					// Parsed the same way as in initPostBitMap; a JSONException here is only
					// printed.
					JSONObject SObj = new JSONObject(result).getJSONObject("status");
					status = new Status();
					status.setCode(SObj.getInt("code"));
					if (status.getCode() == 1) {
						Toast.makeText(AddNewAddressActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(AddNewAddressActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}
}
