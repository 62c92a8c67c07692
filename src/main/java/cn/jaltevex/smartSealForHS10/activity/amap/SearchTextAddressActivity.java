/*
 * Lets the user pick an address near a given point by keyword. The intent supplies a LatLng
 * "point" and a "city". Typing sends Inputtips requests whose suggestion names fill the
 * AutoCompleteTextView dropdown. Pressing search runs an asynchronous POI query limited to that
 * city and to 5000 m around the point, and its result replaces mDatas, the same list the
 * RecyclerView adapter displays. Tapping a result returns that entity as "backEntity" with
 * RESULT_OK and closes the activity.
 */
package cn.jaltevex.smartSealForHS10.activity.amap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.activity.TitleBarActivity;
import cn.jaltevex.smartSealForHS10.utils.LogUtil;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches addresses by keyword around a given point and returns the chosen one.
 **/
public class SearchTextAddressActivity extends TitleBarActivity implements PoiSearch.OnPoiSearchListener, TextWatcher, Inputtips.InputtipsListener {

    private AutoCompleteTextView mEtContent;
    private TextView mTvSearch;
    private RecyclerView mRvSearchText;
    private RvAddressSearchTextAdapter mRvAddressSearchTextAdapter;
    private PoiSearch poiSearch;
    /**
     * Holds the latest query so onPoiSearched can tell whether an incoming result belongs to it.
     */
    private PoiSearch.Query query;
    private List<PoiItem> poiItems;
    private PoiResult poiResult;
    /**
     * Reset to zero on every new keyword search, so each search asks for the first page.
     */
    private int currentPage = 0;
    private String mSearchText;
    /**
     * Built from the intent's point and used as the centre of the search bound.
     */
    private LatLonPoint lp;
    /**
     * The very list passed to the adapter; it is cleared and refilled in place so the adapter
     * always sees current results.
     */
    private ArrayList<AddressSearchTextEntity> mDatas = new ArrayList<>();
    /**
     * Used by both the POI query and the input-tip query to limit results to this city.
     */
    private String city = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seaech_text_address);

        initView();

    }

    private void initView() {
        mEtContent = (AutoCompleteTextView) findViewById(R.id.mEtContent);
        mEtContent.addTextChangedListener(this);
        mTvSearch = (TextView) findViewById(R.id.mTvSearch);
        // The caller must supply "point", because its latitude and longitude are read at once
        // without a null check.
        LatLng point = getIntent().getParcelableExtra("point");
        city = getIntent().getStringExtra("city");
        lp = new LatLonPoint(point.latitude, point.longitude);
        mRvSearchText = (RecyclerView) findViewById(R.id.mRvSearchText);
        LinearLayoutManager layoutManagers = new LinearLayoutManager(this);
        layoutManagers.setOrientation(LinearLayoutManager.VERTICAL);
        mRvSearchText.setLayoutManager(layoutManagers);
        mRvAddressSearchTextAdapter = new RvAddressSearchTextAdapter(this, mDatas);
        mRvSearchText.setAdapter(mRvAddressSearchTextAdapter);
        mRvAddressSearchTextAdapter.setOnItemClickLitener(new RvAddressSearchTextAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent();
                // Returns the entity at the tapped position of the shared list, so
                // AddressSearchTextEntity has to be something putExtra accepts.
                intent.putExtra("backEntity", mDatas.get(position));
                SearchTextAddressActivity.this.setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        mTvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input made only of spaces counts as empty and is rejected before
                // any query is built.
                mSearchText = mEtContent.getText().toString().trim();
                if (TextUtils.isEmpty(mSearchText)) {
                    ToastUtil.show(SearchTextAddressActivity.this, "请输入搜索关键字");
                    return;
                }
                try {
                    doSearchQueryWithKeyWord(mSearchText);
                } catch (AMapException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void doSearchQueryWithKeyWord(String keyWord) throws AMapException {
        //keyWord表示搜索字符串，第二个参数表示POI搜索类型
        //cityCode表示POI搜索区域，可以是城市编码也可以是城市名称，也可以传空字符串，空字符串代表全国在全国范围内进行搜索
        currentPage = 0;
        // The three arguments are the keyword, the POI type string and the city used as the search
        // area.
        query = new PoiSearch.Query(keyWord, "商务住宅", city);
        query.setPageSize(20);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);//设置查询页码
        // Keeps results inside the given city even when the keyword matches places elsewhere.
        query.setCityLimit(true);
        if (lp != null) {
            poiSearch = new PoiSearch(this, query);
            // 设置回调数据
            poiSearch.setOnPoiSearchListener(this);
            //设置以lp为中心点，搜索范围为5000米内的地点
            poiSearch.setBound(new PoiSearch.SearchBound(lp, 5000, true));
            // Returns at once, and results arrive later in onPoiSearched.
            poiSearch.searchPOIAsyn();
        }
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rcode) {
        if (rcode == 1000) {//返回成功
            if (poiResult != null && poiResult.getQuery() != null) {// 搜索poi的结果
                // Drops replies to a superseded query. For example, if the user searches "A" and
                // then "B" before A's reply arrives, A's result query no longer equals query, so
                // only the toast shows and the list is untouched.
                if (poiResult.getQuery().equals(query)) {// 是否是同一条
                    this.poiResult = poiResult;//poi返回的结果
                    poiItems = this.poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    this.poiResult.getSearchSuggestionCitys();//当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息
                    // Clearing first makes each reply replace the previous results instead of
                    // appending to them.
                    mDatas.clear();
                    for (int i = 0; i < poiItems.size(); i++) {
                        PoiItem poiItem = poiItems.get(i);
                        AddressSearchTextEntity entity;
                        // Only the first result is created as chosen. With three results the flags
                        // become true, false, false, so the adapter shows the check icon on the
                        // first row only.
                        if (i == 0) {
                            entity = new AddressSearchTextEntity(poiItem.getTitle(), poiItem.getSnippet(), true, poiItem.getLatLonPoint());
                        } else {
                            entity = new AddressSearchTextEntity(poiItem.getTitle(), poiItem.getSnippet(), false, poiItem.getLatLonPoint());
                        }
                        LogUtil.d("得到的数据 poiItem \n" +
                                "poiItem.getSnippet()" + poiItem.getSnippet() + "\n" +
                                "poiItem.getAdCode()" + poiItem.getAdCode() + "\n" +
                                "poiItem.getAdName()" + poiItem.getAdName() + "\n" +
                                "poiItem.getDirection()" + poiItem.getDirection() + "\n" +
                                "poiItem.getBusinessArea()" + poiItem.getBusinessArea() + "\n" +
                                "poiItem.getCityCode()" + poiItem.getCityCode() + "\n" +
                                "poiItem.getEmail()" + poiItem.getEmail() + "\n" +
                                "poiItem.getParkingType()" + poiItem.getParkingType() + "\n" +
                                "poiItem.getCityName()" + poiItem.getCityName() + "\n" +
                                "poiItem.getProvinceName()" + poiItem.getProvinceName() + "\n" +
                                "poiItem.getSnippet()" + poiItem.getSnippet() + "\n" +
                                "poiItem.getTitle()" + poiItem.getTitle() + "\n" +
                                "poiItem.getTypeDes()" + poiItem.getTypeDes() + "\n" +
                                "poiItem.getDistance()" + poiItem.getDistance() + "\n" +
                                "poiItem.getWebsite()" + poiItem.getWebsite()
                        );
                        mDatas.add(entity);
                    }
                    // One full refresh after the loop redraws the adapter, which shares mDatas.
                    mRvAddressSearchTextAdapter.notifyDataSetChanged();
                } else {
                    ShowToast.shortTime("No same");
                }
            } else {
                ToastUtil.show(SearchTextAddressActivity.this, "对不起，没有搜索到相关数据！");

            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every text change, so each keystroke that leaves non-blank text sends a new tip
        // request.
        String newText = s.toString().trim();
        if (!AMapUtil.IsEmptyOrNullString(newText)) {
            InputtipsQuery inputquery = new InputtipsQuery(newText, city);
            // Keeps the suggestions to the same city as the POI search.
            inputquery.setCityLimit(true);
            Inputtips inputTips = new Inputtips(SearchTextAddressActivity.this, inputquery);
            inputTips.setInputtipsListener(this);
            inputTips.requestInputtipsAsyn();
        }
    }

    @Override
    public void onGetInputtips(List<Tip> tipList, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {// 正确返回
            if (tipList != null) {
                List<String> listString = new ArrayList<String>();
                int size = tipList.size();
                for (int i = 0; i < size; i++) {
                    listString.add(tipList.get(i).getName());
                }
                // A new adapter is built for each reply, so the dropdown shows only the names from
                // the latest tip list.
                ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(
                        getApplicationContext(),
                        R.layout.route_inputs, listString);
                mEtContent.setAdapter(aAdapter);
                aAdapter.notifyDataSetChanged();
            }
        } else {
            // Failed tip requests report their result code through ToastUtil, and the dropdown
            // keeps its earlier suggestions.
            ToastUtil.showerror(this, rCode);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

}
