/*
 * Supplies tile views to a PagedDragDropGrid and keeps the ShortCut table in step with how the
 * tiles are arranged. The constructor sorts items into pages by their pageId. A swap or a move
 * changes the in-memory pages at once and puts its SQL updates, as ThreadImpl tasks, in the static
 * threads list. Those updates run only when invalidate hands them to a single background thread. A
 * delete writes to the database at once, removes the module from Mglobal's used modules and
 * redraws the grid. Tapping a tile shows a progress dialog and runs its module, and a long press
 * vibrates and passes the event to the grid.
 */
package draderel.AndroidClient.Components.UI.gridview;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import draderel.AndroidClient.AndroidClient.MainAct;
import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.CallbackMethods;
import draderel.AndroidClient.Components.DatabaseHelper;
import draderel.AndroidClient.Components.IModule;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.R;

public class ThePagedDragDropGridAdapter implements PagedDragDropGridAdapter {

	/**
	 * This is static so that ThreadImpl, a static class, can reach a database helper. Each new
	 * adapter replaces it, so queued writes use the most recent activity.
	 */
	private static Activity context = null;
	private List<Page> pages;
	private PagedDragDropGrid gridview;
	/**
	 * Holds pending database writes. It is shared by every adapter instance and is emptied only by
	 * invalidate.
	 */
	public static List<Thread> threads = new ArrayList<Thread>();
	/**
	 * A single-thread executor runs its tasks one at a time, in the order they were submitted.
	 */
	private static final ExecutorService writeExecutor = Executors.newSingleThreadExecutor();
	private Vibrator mVibrator;

	/**
	 * Keeps a tile's icon and label. It is stored as the row's tag.
	 */
	public final class ItemView {
		private ImageView img;
		private TextView text;
	}

	public ThePagedDragDropGridAdapter(Activity context,
			PagedDragDropGrid gridview, List<Item> moduls, int pageCount) {
		ThePagedDragDropGridAdapter.context = context;
		this.gridview = gridview;
		pages = new ArrayList<Page>();
		SplashScreen.myLog("总页数----> " + pageCount);
		gridview.setFocusable(true);
		gridview.setFocusableInTouchMode(true);
		// All pageCount pages are made first so that pages.get(pageId) works. Every pageId must
		// lie in 0..pageCount-1, or an IndexOutOfBoundsException is thrown. Example: pageCount 2
		// and pageIds 0, 1, 0 put the first and third items on page 0 and the second on page 1.
		if (moduls.size() != 0) {
			for (int i = 0; i < pageCount; i++) {
				pages.add(i, new Page());
			}
			for (int i = 0; i < moduls.size(); i++) {
				pages.get(moduls.get(i).getPageId()).addItem(moduls.get(i));
			}
		} else {
			// With no items, exactly one empty page is made, whatever pageCount is.
			pages.add(new Page());
		}

	}

	// doubles single quotes so values can be embedded in SQL string literals
	private static String escapeSql(String value) {
		// Example: O'Neil becomes O''Neil. A null value stays null, and %s then writes the text
		// null into the SQL.
		return value == null ? null : value.replace("'", "''");
	}

	public int pageCount() {
		return pages.size();
	}

	private List<Item> itemsInPage(int page) {
		// A page index at or past the end yields an empty list. itemCountInPage then reports 0,
		// but getItem fails on that page.
		return pages.size() > page ? pages.get(page).getItems()
				: Collections.<Item> emptyList();
	}

	public View view(int page, int index) {
		ItemView view = null;
		LinearLayout convertView = null;
		if (convertView == null) {

			// The vibrator is fetched here, and the long-press listener reads the field only at
			// press time.
			mVibrator = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			view = new ItemView();

			convertView = (LinearLayout) LayoutInflater.from(context).inflate(
					R.layout.grid_view_item, null);
			view.img = (ImageView) convertView.findViewById(R.id.gridviewitem_icon);
			view.text = (TextView) convertView.findViewById(R.id.gridviewitem_text);
			convertView.setTag(view);
		} else {
			view = (ItemView) convertView.getTag();
		}

		// The item is captured when the view is built, so a tap runs the module of the tile that
		// was drawn here.
		final Item item = getItem(page, index);

		view.img.setImageResource(item.getDrawable());
		view.text.setTag("text");
		view.text.setText(item.getName());
		setViewBackground(convertView);
		convertView.setClickable(true);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				IModule iModule = item.getModule();

				try {

					// The dialog opens before the module runs. The callback closes it one second
					// later from a separate thread.
					MainAct.context.progressDialogShow(iModule.getText());
					iModule.Run(context,new CallbackMethods() {
						@Override
						public void Callback() {
							new Thread(){
								public void run() {
									try {
										sleep(1000);
										MainAct.context
												.progressDialogDismiss();
									} catch (Exception e) {
										e.printStackTrace();
									}
								};
							}.start();
						}
					});
					

				} catch (Exception e) {
					// A failure is passed to the parent activity. That parent must be a
					// NewBaseActivityGroup, or the cast throws.
					e.printStackTrace();
					((NewBaseActivityGroup) context.getParent())
							.ThrowException(e);
				}
			}
		});

		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// The vibration lasts 50 ms, then the grid's own long-click result decides whether
				// the event is used up.
				ThePagedDragDropGridAdapter.this.mVibrator.vibrate(50);
				return gridview.onLongClick(v);
			}
		});
		return convertView;
	}

	private void setViewBackground(LinearLayout linearLayout) {

		linearLayout.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.gridviewitem_bg));
	}

	private Item getItem(int page, int index) {
		final List<Item> items = itemsInPage(page);
		return items.get(index);
	}

	public int rowCount() {
		return -1;
	}

	public int columnCount() {
		return -1;
	}

	public int itemCountInPage(int page) {
		return itemsInPage(page).size();
	}

	public void printLayout() {
		int i = 0;
		for (Page page : pages) {
			Log.d("Page", Integer.toString(i++));
			for (Item item : page.getItems()) {
				Log.d("Item", Long.toString(item.getId()));
			}
		}
	}

	private Page getPage(int pageIndex) {
		return pages.get(pageIndex);
	}

	/**
	 * The in-memory swap comes first, so each key name read afterwards belongs to the item that
	 * now sits at that index. Example: swapping 1 and 3 on page 0 stores desktopId 1 for the tile
	 * that was at 3.
	 */
	public void swapItems(int pageIndex, int itemIndexA, int itemIndexB) {
		SplashScreen.myLog(pageIndex + " --交换位置了------------------->  "
				+ itemIndexA + " ===> " + itemIndexB);
		getPage(pageIndex).swapItems(itemIndexA, itemIndexB);
		String sql01 = String
				.format(" update ShortCut set desktopId = '%d',pageId = '%d' where KeyName = '%s' and UserName='%s' and BussinessAccount='%s' ;",
						itemIndexA, pageIndex, escapeSql(pages.get(pageIndex).getItems()
								.get(itemIndexA).getModule().getKeyName()),
						escapeSql(Mglobal.getUserName()), escapeSql(Mglobal.getBusinessAccount()));
		String sql02 = String
				.format(" update ShortCut set desktopId = '%d',pageId = '%d' where KeyName = '%s' and UserName='%s' and BussinessAccount='%s' ",
						itemIndexB, pageIndex, escapeSql(pages.get(pageIndex).getItems()
								.get(itemIndexB).getModule().getKeyName()),
						escapeSql(Mglobal.getUserName()), escapeSql(Mglobal.getBusinessAccount()));
		SplashScreen.myLog("交换了位置sql-------> " + sql01 + " == " + sql02);
		// The two updates are only queued here. They reach the database when invalidate runs.
		threads.add(threads.size(), new ThreadImpl(new String[] { sql01, sql02 }));

	}

	/**
	 * This does nothing on page 0. The stored desktopId is the landing page's item count before
	 * the add, so a page with 4 items gives 4. The SQL is built before the removal, while
	 * itemIndex still points at the moving item.
	 */
	public void moveItemToPreviousPage(int pageIndex, int itemIndex) {
		SplashScreen.myLog("moveItemToPreviousPage-------------------> "
				+ pageIndex + " === " + itemIndex);
		int leftPageIndex = pageIndex - 1;
		if (leftPageIndex >= 0) {
			Page startpage = getPage(pageIndex);
			Page landingPage = getPage(leftPageIndex);
			String sql01 = String
					.format(" update ShortCut set desktopId = '%d',pageId = '%d' where KeyName = '%s' and UserName='%s' and BussinessAccount='%s' ;",
							getPage(leftPageIndex).getItems().size(),
							leftPageIndex,
							escapeSql(pages.get(pageIndex).getItems().get(itemIndex)
									.getModule().getKeyName()), escapeSql(Mglobal
									.getUserName()), escapeSql(Mglobal
									.getBusinessAccount()));
			SplashScreen.myLog("移到上一屏sql-------> " + sql01);
			Item item = startpage.removeItem(itemIndex);
			landingPage.addItem(item);
			threads.add(threads.size(), new ThreadImpl(new String[] { sql01 }));
		}

	}

	/**
	 * This acts only if a next page already exists. No page is created here.
	 */
	public void moveItemToNextPage(int pageIndex, int itemIndex) {
		SplashScreen.myLog("moveItemToNextPage-------------------> "
				+ pageIndex + " === " + itemIndex);
		int rightPageIndex = pageIndex + 1;
		if (rightPageIndex < pageCount()) {
			Page startpage = getPage(pageIndex);
			Page landingPage = getPage(rightPageIndex);
			String sql01 = String
					.format(" update ShortCut set desktopId = '%d',pageId = '%d' where KeyName = '%s' and UserName='%s' and BussinessAccount='%s' ;",
							getPage(rightPageIndex).getItems().size(),
							rightPageIndex,
							escapeSql(pages.get(pageIndex).getItems().get(itemIndex)
									.getModule().getKeyName()), escapeSql(Mglobal
									.getUserName()), escapeSql(Mglobal
									.getBusinessAccount()));
			SplashScreen.myLog("移到下一屏sql-------> " + sql01);
			Item item = startpage.removeItem(itemIndex);
			landingPage.addItem(item);
			threads.add(threads.size(), new ThreadImpl(new String[] { sql01 }));

		}

	}

	/**
	 * Unlike swaps and moves, this runs its SQL at once on the calling thread.
	 */
	public void deleteItem(int pageIndex, int itemIndex) {
		SplashScreen.myLog("deleteItem-------------------> " + pageIndex
				+ " === " + itemIndex);
		String sql = String
				.format(" delete from ShortCut where KeyName = '%s' and UserName='%s' and BussinessAccount='%s' ",
						escapeSql(pages
								.get(pageIndex)
								.getItems()
								.get(itemIndex)
								.getModule()
								.getKeyName()),
						escapeSql(Mglobal.getUserName()), escapeSql(Mglobal.getBusinessAccount()));
		SplashScreen.myLog(sql + " ---删除快捷方式----> "
				+ getPage(pageIndex).getItems().get(itemIndex).getModule()
						.getKeyName());

		DatabaseHelper Conn = DatabaseHelper.getInstanece(context);
		// When the helper is an SQLiteDatabase, the statement goes through
		// SQLiteInstrumentation.execSQL. Otherwise the helper runs it directly.
		if (!((Object) Conn instanceof SQLiteDatabase)) {
			Conn.execSQL(sql);
		}else{
			SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)Conn,sql);
		}
		// Only the first module with a matching key name is removed. The break is needed because
		// the for-each loop would throw ConcurrentModificationException once the list had changed.
		List<IModule> tempUsedModules = Mglobal.getUsedModules();
		for (IModule iModule : tempUsedModules) {
			if (iModule.getKeyName().equals(
					getPage(pageIndex).getItems().get(itemIndex).getModule()
							.getKeyName())) {
				SplashScreen.myLog("删除了---- ");
				tempUsedModules.remove(iModule);
				break;
			}
		}

		// The page entry is removed last, because every lookup above still depends on itemIndex
		// pointing at the deleted tile.
		getPage(pageIndex).deleteItem(itemIndex);

		gridview.notifyDataSetChanged();
	}

	public int deleteDropZoneLocation() {
		return 2;
	}

	public boolean showRemoveDropZone() {
		return true;
	}

	/**
	 * Runs only as a Runnable on the executor. Its statements run in order, and the first
	 * exception stops the rest of that batch.
	 */
	static class ThreadImpl extends Thread {
		private String[] sql;

		public ThreadImpl(String[] sql) {
			this.sql = sql;
		}

		public void run() {
			try {
				for (int i = 0; i < sql.length; i++) {

					DatabaseHelper Conn = DatabaseHelper
							.getInstanece(context);
					if (!((Object) Conn instanceof SQLiteDatabase)) {
						Conn.execSQL(sql[i]);
					}else{
						SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)Conn,sql[i]);
					}
					// The 500 ms pause follows every statement, the last one included.
					sleep(500);
				}
				Log.e("zhang---> ", "111111111111111111111111");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Until this runs, swaps and moves change only memory, and their SQL waits in threads.
	 */
	@Override
	public void invalidate() {
		// Queued writes run one after another on a single background thread, in queue order.
		for (Thread thread : threads) {
			try {
				// Null entries are skipped. An exception from one submission is printed, and the
				// loop goes on to the next.
				if (null != thread)
					writeExecutor.execute(thread);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Handed-over writes must leave the queue so they run only once.
		threads.clear();
	}

}
