package draderel.AndroidClient.BusinessCenter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.CommonModule.ReadCardAct;
import draderel.AndroidClient.Components.Adapter.BusinessCenterAddCountAdapter;
import draderel.AndroidClient.Components.Adapter.BusinessCenterConsumeNoteAdapter;
import draderel.AndroidClient.Components.Adapter.BusinessCenterPointExchangeAdapter;
import draderel.AndroidClient.Components.Adapter.BusinessCenterPointNoteAdapter;
import draderel.AndroidClient.Components.Adapter.BusinessCenterStoredValueNoteAdapter;
import draderel.AndroidClient.Components.Adapter.BusinessCenterSurplusCountAdapter;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.ListViewExt;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.tools.UtilTool;

/**
 * Member screen: shows one member's details and paged history lists, and handles card reading and
 * photo results.
 */
public class MainAct extends BaseActivityChild implements RadioGroup.OnCheckedChangeListener
{
	private TextView cityTv, countyTv, provinceTv;
	private ListViewExt consumeLv, addValueLv, addPointLv, giftExchangeLv, countConsumeLv, followRecordLv, addCountLv;
	private CheckBox chxIsLunar;
	private Button bithdayClearBtn;

	private SimpleAdapter adpFollowRecord;
	private BusinessCenterConsumeNoteAdapter consumeAdapter;
	private BusinessCenterStoredValueNoteAdapter adpValue;
	private BusinessCenterPointNoteAdapter adpPoint;
	private BusinessCenterPointExchangeAdapter adpExchange;
	private BusinessCenterSurplusCountAdapter adpCount;
	private BusinessCenterAddCountAdapter adpAddCount;

	private List<Map<String, String>> dsConsume;
	private List<Map<String, String>> dsValue;
	private List<Map<String, String>> dsPoint;
	private List<Map<String, String>> dsExchange;
	private List<Map<String, String>> followRecordList;
	private List<Map<String, String>> dsCount;
	private List<Map<String, String>> dsAddCount;
	private String recordContent, recordUseAccount, recordStartTime, recordEndTime, photoPath;
	private Handler myHandler;

	private int[][] loadingData;
	private ImageView memberImg;

	private Spinner spnLevel, spnSex;

	private EditText edtTrueName, edtMobile, edtFixPhone, edtBirthday, edtIdCard, edtAddress, edtMeno;

	// 会员GUID
	private String memberGuid = null;

	private EditText newTime, newCardId;

	private boolean isNewForever;

	private EditText transferId;

	private ViewPager mViewPager;

	private LinearLayout expInfo;

	private boolean isFirst;

	/**
	 * Switches every editable member field and the extra-info container on or off together.
	 */
	private void SetInfoEditable(boolean enabled)
	{
		edtTrueName.setEnabled(enabled);
		spnSex.setEnabled(enabled);
		spnLevel.setEnabled(enabled);
		edtMobile.setEnabled(enabled);
		edtFixPhone.setEnabled(enabled);
		edtBirthday.setEnabled(enabled);
		// 农历选项只在已填写生日时可用
		if (edtBirthday.getText().length() > 0)
		{
			chxIsLunar.setEnabled(true);
		}
		else
		{
			chxIsLunar.setEnabled(false);
		}
		edtIdCard.setEnabled(enabled);
		edtAddress.setEnabled(enabled);
		edtMeno.setEnabled(enabled);
		provinceTv.setEnabled(enabled);
		cityTv.setEnabled(enabled);
		countyTv.setEnabled(enabled);
		bithdayClearBtn.setEnabled(enabled);
		UtilTool.disableSubControls(expInfo, enabled);
		// 隐藏软键盘
		getWindow().setSoftInputMode(2);
	}

	protected void PostponeClick() throws Exception
	{
		final String action = "BusinessCenter/AddDurationTime";
		// When isNewForever is set, a fixed label is sent in place of the typed date.
		final Object[] results = NetworkService.getRemoteClient().Call(action, new Object[] { memberGuid, (isNewForever ? new String("永久有效") : newTime.getText().toString()) });
		if (results.length > 0)
		{
			ShowMsgBox(results[1].toString(), "提示", R.string.string_ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// results[0] is a boolean string for success and results[1] is the message
					// shown; member info is reloaded only on success.
					if (Boolean.parseBoolean(results[0].toString()))
					{
						try
						{
							LoadMemberInfo();
						}
						catch (Exception e)
						{
							ThrowException(e);
						}
					}
				}
			}, new DialogInterface.OnCancelListener()
			{
				// Dismissing the dialog without pressing OK also reloads on success, so the
				// refresh happens either way.
				@Override
				public void onCancel(DialogInterface arg0)
				{
					if (Boolean.parseBoolean(results[0].toString()))
					{
						try
						{
							LoadMemberInfo();
						}
						catch (Exception e)
						{
							ThrowException(e);
						}
					}
				}
			});
		}
	}

	/**
	 * 加载消费记录
	 * 
	 * @param currentPage
	 */
	private void LoadConsume(final int currentPage)
	{
		try
		{
			String action = "BusinessCenter/GetConsumeRecordForAndroid";
			// Pages are 20 rows each. results[0] is record-set text for DataRecord.Parse and
			// results[1] is the total row count.
			final Object[] results = NetworkService.getRemoteClient().Call(action, new Object[] { memberGuid, currentPage, 20, "" });
			if (results.length > 1)
			{
				UpdateView(new ViewUpdate()
				{

					@Override
					public void OnUpdate()
					{
						consumeLv.setTotalCount(Integer.valueOf(results[1].toString()));
						DataRecord dataRecord = DataRecord.Parse(results[0].toString());
						// Row 0 of loadingData belongs to the consume list. Column 0 adds up the
						// rows fetched so far and column 1 holds the server total. After two pages
						// of 20 with a total of 45, the handler gets 40 and 45.
						loadingData[0][0] += dataRecord.getRows().size();
						loadingData[0][1] = Integer.valueOf(results[1].toString());
						// Message what 1 carries the loaded count in arg1 and the total in arg2.
						myHandler.sendMessage(myHandler.obtainMessage(1, loadingData[0][0], loadingData[0][1]));
						for (Map<String, String> values : dataRecord.getRows())
						{
							// Amounts are reformatted to two decimals in place, so "12.5" becomes
							// "12.50". A missing or non-numeric value makes Double.valueOf throw.
							values.put("Money", String.format("%.2f", Double.valueOf(values.get("Money"))));
							dsConsume.add(values);
						}
						consumeAdapter.notifyDataSetChanged();
						consumeLv.setScroll(true);
					}
				});
			}
		}
		catch (Exception e)
		{
			// Failures here are reported only when Mglobal.getHttpModule() is false; otherwise
			// they are dropped without a message.
			if (!Mglobal.getHttpModule())
			{
				ThrowException(e);
			}
		}
	}

	/**
	 * 加载记录
	 * 
	 * @param currentPage
	 */
	private void LoadManual(final int currentPage)
	{
		try
		{
			String action = "BusinessCenter/GetMemberPointNote";
			final Object[] results = NetworkService.getRemoteClient().Call(action, new Object[] { memberGuid, currentPage, 20, "" });
			if (results.length > 1)
			{
				UpdateView(new ViewUpdate()
				{

					@Override
					public void OnUpdate()
					{
						addPointLv.setTotalCount(Integer.valueOf(results[1].toString()));
						DataRecord dataRecord = DataRecord.Parse(results[0].toString());
						// Row 1 counts point records, row 2 exchanges, row 3 stored value, row 4
						// count items, row 5 added counts and row 6 follow records.
						loadingData[1][0] += dataRecord.getRows().size();
						loadingData[1][1] = Integer.valueOf(results[1].toString());
						myHandler.sendMessage(myHandler.obtainMessage(1, loadingData[1][0], loadingData[1][1]));
						for (Map<String, String> values : dataRecord.getRows())
						{
							values.put("Point", String.format("%.2f", Double.valueOf(values.get("Point"))));
							dsPoint.add(values);
						}
						adpPoint.notifyDataSetChanged();
						addPointLv.setScroll(true);
					}
				});
			}
		}
		catch (Exception e)
		{
			ThrowException(e);
		}
	}

	/**
	 * 加载兑换
	 * 
	 * @param currentPage
	 */
	private void LoadExchange(final int currentPage)
	{
		try
		{
			String action = "BusinessCenter/GetMemberExchangeNote";
			final Object[] results = NetworkService.getRemoteClient().Call(action, new Object[] { memberGuid, currentPage, 20, "" });
			if (results.length > 1)
			{
				UpdateView(new ViewUpdate()
				{

					@Override
					public void OnUpdate()
					{
						giftExchangeLv.setTotalCount(Integer.valueOf(results[1].toString()));
						DataRecord dataRecord = DataRecord.Parse(results[0].toString());
						loadingData[2][0] += dataRecord.getRows().size();
						loadingData[2][1] = Integer.valueOf(results[1].toString());
						myHandler.sendMessage(myHandler.obtainMessage(1, loadingData[2][0], loadingData[2][1]));
						for (Map<String, String> values : dataRecord.getRows())
						{
							values.put("Point", String.format("%.2f", Double.valueOf(values.get("Point"))));
							dsExchange.add(values);
						}
						adpExchange.notifyDataSetChanged();
						giftExchangeLv.setScroll(true);
					}
				});
			}
		}
		catch (Exception e)
		{
			ThrowException(e);
		}
	}

	/**
	 * 加载储值
	 * 
	 * @param currentPage
	 */
	private void LoadValue(final int currentPage)
	{
		try
		{
			String action = "BusinessCenter/GetMemberValueNote";
			final Object[] results = NetworkService.getRemoteClient().Call(action, new Object[] { memberGuid, currentPage, 20, "" });
			if (results.length > 1)
			{
				UpdateView(new ViewUpdate()
				{

					@Override
					public void OnUpdate()
					{
						addValueLv.setTotalCount(Integer.valueOf(results[1].toString()));
						DataRecord dataRecord = DataRecord.Parse(results[0].toString());
						loadingData[3][0] += dataRecord.getRows().size();
						loadingData[3][1] = Integer.valueOf(results[1].toString());
						myHandler.sendMessage(myHandler.obtainMessage(1, loadingData[3][0], loadingData[3][1]));
						for (Map<String, String> values : dataRecord.getRows())
						{
							values.put("PaidMoney", String.format("%.2f", Double.valueOf(values.get("PaidMoney"))));
							values.put("RealMoney", String.format("%.2f", Double.valueOf(values.get("RealMoney"))));
							dsValue.add(values);
						}
						adpValue.notifyDataSetChanged();
						addValueLv.setScroll(true);
					}
				});
			}
		}
		catch (Exception e)
		{
			ThrowException(e);
		}
	}

	/**
	 * 加载次卡记录
	 * 
	 * @param currentPage
	 */
	private void loadCount(final int currentPage)
	{
		try
		{
			String action = "BusinessCenter/GetMemberCountLastNote";
			final Object[] results = NetworkService.getRemoteClient().Call(action, new Object[] { memberGuid, currentPage, 20, "" });
			if (results.length > 0)
			{
				UpdateView(new ViewUpdate()
				{

					@Override
					public void OnUpdate()
					{
						countConsumeLv.setTotalCount(Integer.valueOf(results[1].toString()));
						DataRecord dataRecord = DataRecord.Parse(results[0].toString());
						loadingData[4][0] += dataRecord.getRows().size();
						loadingData[4][1] = Integer.valueOf(results[1].toString());
						myHandler.sendMessage(myHandler.obtainMessage(1, loadingData[4][0], loadingData[4][1]));
						for (Map<String, String> values : dataRecord.getRows())
						{
							// Only these four fields are copied, so any other field in the server
							// row is left out of the list.
							Map<String, String> tmp = new HashMap<String, String>();
							tmp.put("IsUndo", values.get("IsUndo"));
							tmp.put("GoodsItemName", values.get("GoodsItemName"));
							tmp.put("Count", values.get("Count"));
							// An empty or missing DurationTime is shown as the fixed forever
							// label.
							tmp.put("DurationTime", (TextUtils.isEmpty(values.get("DurationTime")) ? "永久有效" : values.get("DurationTime")));
							dsCount.add(tmp);
						}
						adpCount.notifyDataSetChanged();
						countConsumeLv.setScroll(true);
					}
				});
			}
		}
		catch (Exception e)
		{
			ThrowException(e);
		}
	}

	private void loadAddCountRecord(final int currentPage)
	{
		try
		{
			String action = "BusinessCenter/GetMemberAddCountNote";
			final Object[] results = NetworkService.getRemoteClient().Call(action, new Object[] { memberGuid, currentPage, 20, "" });
			if (results.length > 1)
			{
				UpdateView(new ViewUpdate()
				{

					@Override
					public void OnUpdate()
					{
						addCountLv.setTotalCount(Integer.valueOf(results[1].toString()));
						DataRecord dataRecord = DataRecord.Parse(results[0].toString());
						loadingData[5][0] += dataRecord.getRows().size();
						loadingData[5][1] = Integer.valueOf(results[1].toString());
						myHandler.sendMessage(myHandler.obtainMessage(1, loadingData[5][0], loadingData[5][1]));
						for (Map<String, String> values : dataRecord.getRows())
						{
							values.put("TotalPaid", String.format("%.2f", Double.valueOf(values.get("TotalPaid"))));
							values.put("TotalMoney", String.format("%.2f", Double.valueOf(values.get("TotalMoney"))));
							values.put("Point", String.format("%.2f", Double.valueOf(values.get("Point"))));
							dsAddCount.add(values);
						}
						adpAddCount.notifyDataSetChanged();
						addCountLv.setScroll(true);
					}
				});
			}
		}
		catch (Exception e)
		{
			ThrowException(e);
		}
	}

	public void getMemberTracePaged(final int currentPage)
	{
		try
		{
			// This list is emptied on each call, so the follow-record list shows only the page
			// just fetched, while the other lists append.
			followRecordList.clear();

			DataRecord drNote = new DataRecord();
			// Column order here must match the order of the values added to item below, because
			// the row is read by position.
			drNote.AddColumns("MemberGuid", "Content", "OperateTimeStart", "OperateTimeEnd", "UserAccount");
			List<String> item = new ArrayList<String>();
			item.add(memberGuid);
			item.add(recordContent);
			item.add(recordStartTime);
			item.add(recordEndTime);
			item.add(recordUseAccount);
			drNote.AddRow(item);

			String action = "BusinessCenter/GetMemberTracePaged";
			// The serialized filter goes first, then an empty string, the page and the page size,
			// which is a different order from the other record calls.
			final Object[] results = NetworkService.getRemoteClient().Call(action, new Object[] { drNote.toString(), "", currentPage, 20 });
			for (int i = 0; i < results.length; i++)
			{
				SplashScreen.myLog(i + " ---获取跟踪记录---> " + results[i]);
			}
			if (results.length > 1)
			{
				UpdateView(new ViewUpdate()
				{

					@Override
					public void OnUpdate()
					{
						followRecordLv.setTotalCount(Integer.valueOf(results[1].toString()));
						DataRecord dataRecord = DataRecord.Parse(results[0].toString());
						loadingData[6][0] += dataRecord.getRows().size();
						loadingData[6][1] = Integer.valueOf(results[1].toString());
						myHandler.sendMessage(myHandler.obtainMessage(1, loadingData[6][0], loadingData[6][1]));
						for (Map<String, String> values : dataRecord.getRows())
						{
							followRecordList.add(values);
						}
						adpFollowRecord.notifyDataSetChanged();
						followRecordLv.setScroll(true);
					}
				});
			}
		}
		catch (Exception e)
		{
			ThrowException(e);
		}
	}

	private void ReadCard()
	{
		final Intent intent = new Intent();
		intent.putExtra("targetActivity", "draderel.AndroidClient.BusinessCenter.MainAct");
		intent.putExtra("SourceActivity", "draderel.AndroidClient.BusinessCenter.MainAct");
		// Request code 2 is the one onActivityResult handles by switching member, so the two must
		// stay in step.
		intent.putExtra("RequestCode", 2);
		intent.putExtra("IsDestroy", false);
		intent.putExtra("startNewActivity", false);
		UpdateView(new ViewUpdate()
		{

			@Override
			public void OnUpdate()
			{
				((NewBaseActivityGroup) getParent()).startSubActivity(ReadCardAct.class, intent, true);

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try
		{
			SplashScreen.myLog("返回值-----> " + requestCode + " ---resultCode---> " + resultCode);
			// 返回会员基本信息
			if (requestCode == 10)
			{
				switch (resultCode)
				{
					case RESULT_OK:
					{
						LoadMemberInfo();
						break;
					}
				}
			}
			// 如果是会员资料
			if (requestCode == -1)
			{
				switch (resultCode)
				{
					case RESULT_OK:
					{
						LoadMemberInfo();
						break;
					}
				}
			}
			if (requestCode == 1)
			{
				switch (resultCode)
				{
					case RESULT_OK:
					{
						newCardId.setText(data.getStringExtra("cardId"));
						UpdateView(new ViewUpdate()
						{

							@Override
							public void OnUpdate()
							{
								UtilTool.getFocus(newCardId);
							}
						});
						break;
					}
				}
			}
			if (requestCode == 5)
			{
				switch (resultCode)
				{
					case RESULT_OK:
					{
						transferId.setText(data.getStringExtra("cardId"));
						UpdateView(new ViewUpdate()
						{

							@Override
							public void OnUpdate()
							{
								UtilTool.getFocus(transferId);
							}
						});
						break;
					}
				}
			}
			if (requestCode == 2)
			{
				switch (resultCode)
				{
					case RESULT_OK:
					{
						// A new member replaces the current one. Page 1 is shown and earlier data
						// is cleared before member info is reloaded, so rows from the previous
						// member are not mixed in.
						memberGuid = data.getStringExtra("memberGuid");
						isFirst = true;
						mViewPager.setCurrentItem(1);
						ClearData();
						LoadMemberInfo();
						break;
					}
				}
			}
			else if (requestCode == 3)
			{
				switch (resultCode)
				{
					case RESULT_OK:
					{
						LoadMemberInfo();
						break;
					}
				}
			}
			if (requestCode == 98)
			{
				switch (resultCode)
				{
					case RESULT_OK:
					{
						// Request 98 sends a picked image straight to cropping, while 99 shrinks
						// the camera shot first.
						this.startPhotoZoom(data.getData());
						break;
					}
				}
			}
			else if (requestCode == 99)
			{
				switch (resultCode)
				{
					case RESULT_OK:
					{
						/** 调用了系统的照相之后返回 */
						File picture = new File(this.photoPath);
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// 如果我们把inJustDecodeBounds设为true，那么BitmapFactory.decodeFile(String path,
						// Options opts)
						// 并不会真的返回一个Bitmap给你，它仅仅会把它的宽，高取回来给你
						opts.inJustDecodeBounds = true;
						BitmapFactoryInstrumentation.decodeFile(this.photoPath, opts);
						int oldH = opts.outHeight;
						int oldW = opts.outWidth;
						// 这里一定要将其设置回false，因为之前我们将其设置成了true
						opts.inJustDecodeBounds = false;
						opts.inPurgeable = true;
						opts.inInputShareable = true;
						// 按固定的inSampleSize缩小图片
						opts.inSampleSize = 3;
						Bitmap cameraBitmap = BitmapFactoryInstrumentation.decodeFile(this.photoPath, opts);
						// 將圖片被旋轉了90°的處理
						if (oldW > oldH)
						{
							int s = 0;
							Matrix m = new Matrix();
							m.reset();
							m.setRotate(90);
							// Offsets stay 0 and the full width and height are taken, so only the
							// rotation changes; the filter flag smooths the rotated pixels.
							Bitmap bmp = Bitmap.createBitmap(cameraBitmap, s, s, cameraBitmap.getWidth(), cameraBitmap.getHeight(), m, true);
							// The old bitmap is recycled only after the rotated copy exists, since
							// createBitmap reads from it.
							cameraBitmap.recycle();
							cameraBitmap = bmp;
						}
						// The camera file at photoPath is overwritten with the reduced JPEG at
						// quality 90 before it goes to cropping.
						BufferedOutputStream bos = new java.io.BufferedOutputStream(new FileOutputStream(picture));
						cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
						bos.flush();
						bos.close();
						cameraBitmap.recycle();
						startPhotoZoom(Uri.fromFile(picture));
						break;
					}
				}
			}
			else if (requestCode == 100)
			{
				switch (resultCode)
				{
					case RESULT_OK:
					{
						/** 调用了系统的提取照片之后返回 */
						Bundle extras = data.getExtras();
						if (extras != null)
						{
							// The cropped image arrives as a bitmap under the "data" extra; a null
							// extras bundle skips both showing and saving.
							final Bitmap photo = (Bitmap) extras.getParcelable("data");
							// 显示图片给用户看
							UpdateView(new ViewUpdate()
							{

								@Override
								public void OnUpdate()
								{
									memberImg.setImageBitmap(photo);
								}
							});

							// The crop result is written back over photoPath, creating the file if
							// needed, before getPicfileStreamString runs.
							File saveFile = new File(photoPath);
							if (!saveFile.exists())
							{
								saveFile.createNewFile();
							}
							FileOutputStream fos = new FileOutputStream(saveFile);
							photo.compress(Bitmap.CompressFormat.JPEG, 90, fos);
							fos.close();
							getPicfileStreamString();
						}
						break;
					}
				}
			}
		}
		catch (Exception e)
		{
			ThrowException(e);
		}
	}
}
