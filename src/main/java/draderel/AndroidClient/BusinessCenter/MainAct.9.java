package draderel.AndroidClient.BusinessCenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.Base64Utility;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.UI.DateTimeView;
import draderel.AndroidClient.Components.Utility;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;

public class MainAct extends BaseActivityChild implements RadioGroup.OnCheckedChangeListener {

	private List<Map<String, Object>> listItems;
	private SimpleAdapter adpFollowRecord;

	private String memberGuid = null;

	private int[][] loadingData;

	private Dialog addDialog;

	private RadioButton mRadioButton1_1;
	private RadioButton mRadioButton1;
	private RadioButton mRadioButton2;
	private RadioButton mRadioButton3;
	private RadioButton mRadioButton4;
	private RadioButton mRadioButton5;
	private RadioButton mRadioButton6;
	private RadioButton mRadioButton7;

	private EditText id;

	private String recordStartTime; // 跟踪记录开始时间
	private String recordEndTime; // 跟踪记录结束时间
	private String recordUseAccount; // 跟踪记录操作账号
	private String recordContent; // 跟踪记录内容文字

	private List<String> termSpinnerStr; // 操作账号
	private ArrayAdapter<String> termSpAdapter;

	/******************************** 拍照功能 ********************************************/
	private String photoPath; // 照片存放目录
	private String fileStream; // 照片二进制字符串

	/**
	 * Returns the dimension tied to the checked radio button and, as a side effect, highlights
	 * that button. Returns 0f when none is checked.
	 */
	private float getCurrentCheckedRadioLeft() {
		if (mRadioButton1.isChecked()) {
			// Only the first argument gets the pressed color; the order of the other seven does
			// not matter.
			SetDisplayStyle(mRadioButton1, mRadioButton1_1, mRadioButton2,
					mRadioButton3, mRadioButton4, mRadioButton5, mRadioButton6,
					mRadioButton7);
			return getResources().getDimension(R.dimen.rdo1);
		} else if (mRadioButton1_1.isChecked()) {
			SetDisplayStyle(mRadioButton1_1, mRadioButton2, mRadioButton3,
					mRadioButton4, mRadioButton5, mRadioButton6, mRadioButton7,
					mRadioButton1);
			return getResources().getDimension(R.dimen.rdo8);
		} else if (mRadioButton2.isChecked()) {
			SetDisplayStyle(mRadioButton2, mRadioButton1, mRadioButton1_1,
					mRadioButton3, mRadioButton4, mRadioButton5, mRadioButton6,
					mRadioButton7);
			return getResources().getDimension(R.dimen.rdo2);
		} else if (mRadioButton3.isChecked()) {
			SetDisplayStyle(mRadioButton3, mRadioButton2, mRadioButton1,
					mRadioButton1_1, mRadioButton4, mRadioButton5,
					mRadioButton6, mRadioButton7);
			return getResources().getDimension(R.dimen.rdo3);
		} else if (mRadioButton4.isChecked()) {
			SetDisplayStyle(mRadioButton4, mRadioButton2, mRadioButton3,
					mRadioButton1, mRadioButton1_1, mRadioButton5,
					mRadioButton6, mRadioButton7);
			return getResources().getDimension(R.dimen.rdo4);
		} else if (mRadioButton5.isChecked()) {
			SetDisplayStyle(mRadioButton5, mRadioButton2, mRadioButton3,
					mRadioButton4, mRadioButton1, mRadioButton1_1,
					mRadioButton6, mRadioButton7);
			return getResources().getDimension(R.dimen.rdo5);
		} else if (mRadioButton6.isChecked()) {
			SetDisplayStyle(mRadioButton6, mRadioButton1_1, mRadioButton2,
					mRadioButton3, mRadioButton4, mRadioButton5,
					mRadioButton7, mRadioButton1);
			return getResources().getDimension(R.dimen.rdo6);
		} else if (mRadioButton7.isChecked()) {
			SetDisplayStyle(mRadioButton7, mRadioButton1_1, mRadioButton2,
					mRadioButton3, mRadioButton4, mRadioButton5,
					mRadioButton6, mRadioButton1);
			return getResources().getDimension(R.dimen.rdo7);
		}
		return 0f;
	}

	// 修改当前按钮的背景颜色
	private void SetDisplayStyle(RadioButton btn1, RadioButton btn1_1,
			RadioButton btn2, RadioButton btn3, RadioButton btn4,
			RadioButton btn5, RadioButton btn6, RadioButton btn7) {
		btn1.setBackgroundResource(R.color.radiobg_press);
		btn1_1.setBackgroundResource(R.color.radiobg_normal);
		btn2.setBackgroundResource(R.color.radiobg_normal);
		btn3.setBackgroundResource(R.color.radiobg_normal);
		btn4.setBackgroundResource(R.color.radiobg_normal);
		btn5.setBackgroundResource(R.color.radiobg_normal);
		btn6.setBackgroundResource(R.color.radiobg_normal);
		btn7.setBackgroundResource(R.color.radiobg_normal);
	}

	class MyAdapter extends BaseAdapter {

		public LayoutInflater listContainer;
		public List<Map<String, Object>> listItems; // data source;
		public Context context;

		public MyAdapter(Context context, List<Map<String, Object>> listItems) {
			this.context = context;
			this.listContainer = LayoutInflater.from(context);
			this.listItems = listItems;
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			return listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are told apart by position only.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Holder pattern: a recycled row keeps its ItemValues in the tag, so findViewById runs
			// only when a row is first inflated.
			ItemValues itemValues = null;
			if (convertView == null) {
				itemValues = new ItemValues();
				convertView = listContainer.inflate(R.layout.androidclient_jump, null);
				itemValues.name = (TextView) convertView.findViewById(R.id.textview);
				itemValues.image = (ImageView) convertView.findViewById(R.id.imageview);
				convertView.setTag(itemValues);

			} else {
				itemValues = (ItemValues) convertView.getTag();
			}
			// "text" must hold a String. "icon" may be anything whose toString() is a decimal
			// resource id.
			itemValues.name.setText(((String) listItems.get(position).get("text")));
			itemValues.image.setImageResource(Integer.valueOf(listItems.get(position).get("icon").toString()));
			return convertView;
		}
	}

	class ItemValues {
		public TextView name;
		public ImageView image;
	} 
	/**
	 * Points photoPath at goodsItem.jpg in a per-business-account folder. If the folder cannot be
	 * made, photoPath stays the folder path and no file name is added.
	 */
	public void newFilePath() {
		photoPath = Utility.GetPhotoDir() + Mglobal.getBusinessAccount();
		File dirFile = new File(photoPath);
		if (!dirFile.exists() && !dirFile.mkdirs()) {
			ShowToast("无法创建文件夹！");
		} else {
			photoPath += "/goodsItem.jpg";
			File myCaptureFile = new File(photoPath);
			if (!myCaptureFile.exists()) {
				try {
					myCaptureFile.createNewFile();
				} catch (IOException e) {
					ThrowException(e);
				}
			} else {
				// An existing file is deleted, not recreated, so an older photo is never taken for
				// the new one.
				myCaptureFile.delete();
			}
		}
	}

	// 更换会员照片
	public void tipChooseMemberPhoto() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String[] photoBuilder = { getResources().getString(R.string.pick_photo),
				getResources().getString(R.string.take_photo) };

		builder.setItems(photoBuilder, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// 系统图库
					Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT, null);
					intent2.setType("image/*");
					// Request codes 98 (gallery) and 99 (camera) tell the two sources apart in the
					// activity result.
					startActivityForResult(intent2, 98);
					break;
				case 1:
					// 拍照，指定调用相机拍照后照片的储存路径
					Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// photoPath must already be set by newFilePath; the camera writes its
					// full-size image there instead of returning a thumbnail.
					i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
					startActivityForResult(i, 99);
					break;
				}
			}
		});
		builder.setTitle("更换会员照片");
		AlertDialog dlg = builder.create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
	}

	/**
	 * Opens the system crop activity with request code 100. The 1:1 aspect and 130x130 output give
	 * a square image, and "return-data" asks for the cropped image in the result Intent rather
	 * than in a file.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 130);
		intent.putExtra("outputY", 130);
		intent.putExtra("outputFormat", "jpg");
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 100);
	}

	/**
	 * 将照片文件读出并转为Base64字符串
	 */
	public String getPicfileStreamString() {
		byte[] data = null;
		try {
			File file = new File(photoPath);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileInputStream fis = new FileInputStream(file);
			data = new byte[(int) file.length()];
			fis.read(data, 0, data.length);
			fis.close();
		} catch (Exception e) {
			ThrowException(e);
		}
		fileStream = Base64Utility.encode(data, 0, data.length);
		return fileStream;

	}

	// 添加跟踪记录弹出框
	public void addFollowRecordDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.buiness_centen_folllowrecord_add_content_layout, null);
		final EditText contentEd = (EditText) view
				.findViewById(R.id.buiness_centen_folllowrecord_add_content_layout_content_ed); // 内容
		Button okBtn = (Button) view.findViewById(R.id.ok_btn);
		Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
		addDialog = new Dialog(this);
		addDialog.setTitle("新建跟踪记录");
		addDialog.setContentView(view);
		addDialog.show();

		// Sized after show(), when the window exists: screen width minus 30, and the current
		// attribute height minus 50.
		addDialog.getWindow().setLayout(Global.getWidth() - 30, addDialog.getWindow().getAttributes().height - 50);

		// 确定按钮
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 如果内容栏为空，提示不能为空
				if ("".equals(contentEd.getText().toString())) {
					ShowMsgBox("内容不能为", "提示", "确定", null);
				} else {
					// The progress dialog stays up until addFollowRecord's UI update dismisses it.
					ShowProDlg("正在添加...");
					addDialog.cancel();
					String content = contentEd.getText().toString();
					addFollowRecord(memberGuid, content);
				}
			}
		});

		// 取消按钮
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addDialog.cancel();
			}
		});
	}

	// 跟踪记录搜索弹出框
	public void searchFollowRecordDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.buiness_centen_folllowrecord_search_layout, null);
		final TextView startTimeTv = (TextView) view.findViewById(R.id.search_time_start_tv); // 开始时间
		final TextView endTimeTv = (TextView) view.findViewById(R.id.search_time_end_tv);
		Button startTimeBtn = (Button) view.findViewById(R.id.search_time_start_btn);
		Button endTimeBtn = (Button) view.findViewById(R.id.search_time_end_btn);

		final Spinner useAccountEd = (Spinner) view
				.findViewById(R.id.buiness_centen_folllowrecord_search_layout_user_ed);
		final EditText contentEd = (EditText) view
				.findViewById(R.id.buiness_centen_folllowrecord_search_layout_content_ed); // 内容
		Button okBtn = (Button) view.findViewById(R.id.ok_btn);
		Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);

		// The account list is rebuilt on every open and filled asynchronously by getUserList. The
		// spinner starts empty and updates when the adapter is notified.
		termSpinnerStr = new ArrayList<String>();
		termSpAdapter = new ArrayAdapter<String>(MainAct.this, android.R.layout.simple_spinner_item, termSpinnerStr);
		termSpAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 设置Spinner的适配器
		useAccountEd.setAdapter(termSpAdapter);

		// 从服务器获取操作员帐号集合
		getUserList();

		// 创建对话框对象
		final Dialog builder = new Dialog(this);
		// 设置标题
		builder.setTitle("搜索条件");
		// 设置内容
		builder.setContentView(view);
		builder.show();

		builder.getWindow().setLayout(Global.getWidth() - 30, builder.getWindow().getAttributes().height - 50);

		// 开始时间按钮
		startTimeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final DateTimeView dateView = new DateTimeView(MainAct.this);
				dateView.showDateOnly();
				dateView.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						startTimeTv.setText(dateView.getDateTimeToStr());
					}
				});
				dateView.setNegativeButton("清除", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						startTimeTv.setText("");
					}
				});
				dateView.show();
			}
		});

		// 结束时间按钮
		endTimeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final DateTimeView dateView = new DateTimeView(MainAct.this);
				dateView.showDateOnly();
				dateView.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						endTimeTv.setText(dateView.getDateTimeToStr());
					}
				});
				dateView.setNegativeButton("清除", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						endTimeTv.setText("");
					}
				});
				dateView.show();
			}
		});

		// 确定按钮
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 将搜索条件保存下来
				ShowProDlg("正在查找...");
				recordStartTime = startTimeTv.getText().toString();
				recordEndTime = endTimeTv.getText().toString();

				// Dates are compared as text, and only when both are filled; an empty field means
				// that end is open.
				if ((!"".equals(recordStartTime) && !"".equals(recordEndTime))
						&& recordStartTime.compareTo(recordEndTime) > 0) {
					ShowMsgBox("开始时间不能大于截止时间!", "提示", "确定", null);
				} else {
					// For an ArrayAdapter the item id equals the position. Index 0 is the "不限"
					// entry added first by getUserList, which maps to an empty account filter.
					if ((int) useAccountEd.getSelectedItemId() == 0)
						recordUseAccount = "";
					else
						recordUseAccount = termSpinnerStr.get((int) useAccountEd.getSelectedItemId());

					recordContent = contentEd.getText().toString();
					new Thread(new Runnable() {

						@Override
						public void run() {
							// 查找跟踪记录
							loadingData[6][0] = 0;
							loadingData[6][1] = 0;
							// Runs on the worker thread; the list and dialogs are touched only
							// inside UpdateView.
							getMemberTracePaged(0);
							UpdateView(new ViewUpdate() {

								@Override
								public void OnUpdate() {
									adpFollowRecord.notifyDataSetChanged();
									DismissProDlg();
									builder.cancel();
								}
							});
						}
					}).start();
				}
			}
		});

		// 取消按钮
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});
	}

	// 获取操作员集合
	public void getUserList() {
		new Thread() {
			@Override
			public void run() {
				String action;
				Object[] result;
				action = "ShiftLogin/GetUserList";
				try {
					result = NetworkService.getRemoteClient().Call(action,
							new Object[] {});
					DataRecord dr;

					// Added before the server rows so it always sits at index 0. If the call
					// returns nothing, it is the only entry.
					termSpinnerStr.add("不限");
					if (result.length >= 1) {
						dr = DataRecord.Parse(result[0].toString());

						for (int i = 0; i < dr.getRows().size(); i++) {
							// Each row's "Text" column becomes one spinner entry, in server order.
							termSpinnerStr.add((String) dr.getRow(i).get("Text"));
						}
					}
					UpdateView(new ViewUpdate() {
						@Override
						public void OnUpdate() {
							termSpAdapter.notifyDataSetChanged();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					// The exception is passed to ThrowException and no UI update is posted, so the
					// spinner keeps whatever entries were already added.
					ThrowException(e);
				}
			}
		}.start();
	}

	// 添加跟踪记录
	public void addFollowRecord(final String memberGuid, final String content) {
		new Thread() {
			public void run() { // run()在新线程中运行
				String action;
				Object[] result;
				action = "BusinessCenter/AddTraceNote";
				try {
					result = NetworkService.getRemoteClient().Call(action, new Object[] { memberGuid, content });
					for (int i = 0; i < result.length; i++) {
						SplashScreen.myLog(i + "添加跟踪记录----> " + result[i]);
					}
					// Only a first result that parses as "true" (any case) reloads the list. Any
					// other value leaves the list as it was but still dismisses the progress
					// dialog.
					if (Boolean.parseBoolean(result[0].toString())) {
						loadingData[6][0] = 0;
						loadingData[6][1] = 0;
						getMemberTracePaged(0);
					} // 刷新
					UpdateView(new ViewUpdate() {
						public void OnUpdate() { // OnUpdate()在主线程中运行
							adpFollowRecord.notifyDataSetChanged();
							DismissProDlg();

						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					ThrowException(e);
				}
			}
		}.start();

	}

	// 删除跟踪记录
	public void deleteFollowRecord(final String recordGuid) {
		new Thread() {
			public void run() { // run()在新线程中运行
				String action;
				Object[] result;
				action = "BusinessCenter/DeleteTraceNote";
				try {
					result = NetworkService.getRemoteClient().Call(action, new Object[] { recordGuid });
					for (int i = 0; i < result.length; i++) {
						SplashScreen.myLog(i + "删除跟踪记录----> " + result[i]);
					}
					// Same rule as adding: the list reloads from page 0 only when the server
					// reports true.
					if (Boolean.parseBoolean(result[0].toString())) {
						loadingData[6][0] = 0;
						loadingData[6][1] = 0;
						getMemberTracePaged(0);
					} // 刷新
					UpdateView(new ViewUpdate() {
						public void OnUpdate() { // OnUpdate()在主线程中运行
							adpFollowRecord.notifyDataSetChanged();
							DismissProDlg();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					ThrowException(e);
				}
			}
		}.start();
	}
}
