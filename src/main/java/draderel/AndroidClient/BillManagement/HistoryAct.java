/*
 * Shows a paged list of revoked-bill records for the bill type passed in the intent. onCreate
 * builds the list and adapter, then GetDetail fetches the first batch on a background thread, and
 * each page-change event from the list view fetches the next batch by row offset. Fetched rows
 * pile up in tempList. Every refresh clears listHistory and copies all of tempList back into it,
 * so the adapter, which keeps listHistory, shows every row loaded so far. SetPanel repeats that
 * refresh and sets the no-data message.
 */
package draderel.AndroidClient.BillManagement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.Components.Adapter.HighlightsAdapter;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.EventArg.PageChangedEventArg;
import draderel.AndroidClient.Components.EventArg.PageChangedListener;
import draderel.AndroidClient.Components.UI.ListViewExt;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;

/**************************************************************
 * 描 述：撤销历史记录界面操作
 **************************************************************
 */
public class HistoryAct extends BaseActivityChild
{
    /**
     * Rows requested per call; also given to the list view, so its page events carry the same size
     * and the offset arithmetic matches.
     */
    private static final int pageSize = 20;
    private Intent dataIntent;
    private ListViewExt  lv;
    /**
     * Total record count from the second element of the remote result; shown in the footer and
     * given to the list view for paging.
     */
    private int totalCount= 0;
    /**
     * Running count of rows received across all fetches, shown as the loaded count; it only grows.
     */
    private int loadingNun=0;
    
    /**
     * Backing list of the adapter; it is cleared and refilled rather than replaced, because the
     * adapter holds this reference.
     */
    private List<Map<String, String>> listHistory;
    /**
     * Every row fetched so far, in arrival order; each page is appended and nothing is removed.
     */
    private List<Map<String, String>> tempList;
    private TextView noDataTv;
    private TextView listLoadingTv;
    private TextView listTotalTv;
    private HighlightsAdapter adpHistory;
    
    /**
     * Read from the "BillType" extra, 0 when absent, and sent as the first remote argument.
     */
    private int billType; //单据类型
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billmanagement_history_main);
        InitComponents();

        // The first fetch starts at row offset 0.
        GetDetail(0);
    }

    
    @Override
    protected void onResume()
    {
        super.onResume();
        // dataIntent is assigned in InitComponents during onCreate, which runs before onResume, so
        // the "Name" extra is read from a set intent.
        this.setTitle("["+this.dataIntent.getStringExtra("Name") + "]撤销记录");
    }

    private void InitComponents()
    {
        noDataTv = (TextView) findViewById(R.id.no_data_tv);
        listLoadingTv = (TextView) findViewById(R.id.business_center_main_list_pages_loading_tv);
        listTotalTv = (TextView) findViewById(R.id.business_center_main_list_pages_total_textview);
        dataIntent = getIntent();
        billType = dataIntent.getIntExtra("BillType",0);
        lv = (ListViewExt) findViewById(R.id.billmanagement_history_listview);
        lv.setPageSize(pageSize);
        lv.setBackgroundColor(android.graphics.Color.WHITE);
        lv.addOnPageChangedListener(new PageChangedListener()
        {
           
            @Override
            public void onPageChanged(Object sender, PageChangedEventArg eventArg)
            {
                // Turns the page index into a row offset, e.g. page 2 with size 20 requests from
                // row 40; GetDetail sends this value to the server as its start.
                GetDetail(eventArg.getPageIndex() * eventArg.getPageSize());
            }
        });
        listHistory = new ArrayList<Map<String,String>>() ;
        tempList = new ArrayList<Map<String, String>>();
        // Keys map in order onto the item layout's view ids: BillNumber to billNumber_tv,
        // OldOperateTime to time_tv, and so on through OperateTime to cancel_time_tv.
        adpHistory = new HighlightsAdapter(this,listHistory,R.layout.billmanagement_history_main_lv_item,
                new String[] { "BillNumber","OldOperateTime","DetailContent","Meno","CardId",
                               "TrueName","OldAccount","OperateAccount", "OperateTime" }, 
                new int[] { R.id.billNumber_tv,R.id.time_tv,R.id.detail_tv,R.id.undoReason_tv,
                               R.id.member_cardId_tv,R.id.member_cardName_tv,R.id.member_old_userAccount_tv,
                               R.id.member_cancel_userAccount_tv,R.id.cancel_time_tv});
        lv.setAdapter(adpHistory);
        /**
         * 每项点击后对应选中对应背景色
         */
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Records the clicked position in the adapter for highlighting, then rebuilds the
                // list from tempList and redraws so the highlight shows.
                adpHistory.setPoit(position);
                listHistory.clear();
                for (Map<String, String> map : tempList)
                {
                    listHistory.add(map);
                }
                adpHistory.notifyDataSetChanged();
                lv.setScroll(true);
            }
        });
    }

    /**
     * 远程得到历史详情
     * @param pageIndex
     */
    private void GetDetail(final int pageIndex)
    {
        Thread bgThread = new Thread()
        {
            @Override
            public void run()
            {
                String action="BillManagement/GetEverBillList";
                try
                {
                    // Remote arguments are bill type, start row offset and page size; the first
                    // result is a serialized DataRecord of rows, the second the total count.
                    Object[] res = NetworkService.getRemoteClient().Call(action,new Object[]{billType,pageIndex,pageSize});

                    if (res.length > 0)
                    {
                        final DataRecord dr=DataRecord.Parse(res[0].toString());
                        // The counter and total are written on this background thread and read
                        // later by the view-update callback.
                        loadingNun+=dr.getRows().size();
                        totalCount = Integer.valueOf(res[1].toString());
                        UpdateView(new ViewUpdate() {

                            @Override
                            public void OnUpdate()
                            {
                                lv.setTotalCount(totalCount);
                                listHistory.clear();
                                listLoadingTv.setText(new StringBuilder().append(loadingNun).toString());
                                listTotalTv.setText(new StringBuilder().append(totalCount).toString());
                                // New rows are appended to tempList, and listHistory (cleared
                                // above) is refilled from all of tempList, so earlier pages stay
                                // in the list.
                                for (Map<String, String> row : dr.getRows())
                                {
                                    tempList.add(row);
                                }
                                for (Map<String, String> temp : tempList)
                                {
                                    listHistory.add(temp);
                                }
                                adpHistory.notifyDataSetChanged();
                                lv.setScroll(true);
                            }
                        });

                        // Requested after the update above; it performs the same rebuild and also
                        // sets the no-data message from tempList's size.
                        SetPanel();
                    }
                }
                catch (Exception e)
                {
                    // Any failure in the remote call or the parsing goes to ThrowException, and
                    // the list keeps its previous rows.
                    ThrowException(e);
                    e.printStackTrace();
                }
            }

        };
        bgThread.start();
    }

    private void SetPanel()
    {
        Thread bgThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (!Thread.currentThread().isInterrupted())
                {
                    
                    UpdateView(new ViewUpdate() {
                        
                        @Override
                        public void OnUpdate()
                        {
                            lv.setTotalCount(totalCount);
                            listHistory.clear();
                            for (Map<String, String> temp : tempList)
                            {
                                listHistory.add(temp);
                            }
                            adpHistory.notifyDataSetChanged();
                            lv.setScroll(true);
                            // The empty message shows only when no rows have been loaded at all,
                            // since tempList holds every fetched page.
                            if(tempList.size() > 0){
                                noDataTv.setVisibility(View.GONE);
                            }else{
                                noDataTv.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        });
        bgThread.start();
    }
}
