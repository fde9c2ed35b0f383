/*
 * Shows a list of nearby users after reporting this device's position. onCreate starts the shared
 * map manager, registers a location listener and shows a progress dialog. A location fix posts
 * latitude and longitude to the server as code 4; that reply stops location updates and, on
 * success, requests the nearby list as code 1. The code-1 reply fills the ListView and dismisses
 * the dialog. The adapter is given the same handler, and code 2 carries a bean whose row is
 * removed.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.google.gson.reflect.TypeToken;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.adapter.NearByListAdapter;
import com.lantarix.weiwan.model.BaseDataModel;
import com.lantarix.weiwan.model.ListDataModel;
import com.lantarix.weiwan.model.bean.NearByBean;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.widget.MyProgressDialog;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NearByActivity extends Activity{
	private static String PATH="http://www.playhub.example/index.php?version=2.3&m=member&c=near&a=load_data&siteid=3";
	private static String LOCATION_PATH="http://www.playhub.example/index.php?version=2.3&m=member&c=app&a=setLongitudeLatitude";
	/**
	 * Built in onCreate and passed to the list request in code 4, so the reply parses into
	 * ListDataModel<NearByBean>.
	 */
	private Type type;
	/**
	 * Backing list for the adapter; each successful code-1 reply appends to it rather than
	 * replacing it.
	 */
	private List<NearByBean> data=new ArrayList<NearByBean>();
	private ListView actualListView;
	private NearByListAdapter nearByAdapter;
	private TextView tv_title;
	private ImageButton ib_back;
	BaseApp app;
	private MyProgressDialog mProgress = null;
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.activity_nearby);  
        initView();
        
		app = (BaseApp)this.getApplication();
		// The map manager lives on the application object and is created only if none exists yet;
		// init and start run on every creation of this screen.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
		}
		app.mBMapMan.init(app.mStrKey,  
				new BaseApp.MyGeneralListener());
	    app.mBMapMan.start();
	    
		onceStartMyLocation();
        type=new TypeToken<ListDataModel<NearByBean>>(){}.getType();
        mProgress = new MyProgressDialog(this);
		// The dialog stays up until a code-1 reply arrives.
		mProgress.show();
    }  
 private String[] getImage(List<String> list) {
		String[] imageUrls = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			imageUrls[i] = list.get(i);
		}
		return imageUrls;
	}  
	private void initView() {
		tv_title = (TextView) findViewById(R.id.header_title);
		tv_title.setText("附近的人");

		ib_back = (ImageButton) findViewById(R.id.header_leftBtn);
		ib_back.setBackgroundResource(R.drawable.back);
		ib_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				NearByActivity.this.finish();
			}
		});

		actualListView = (ListView) findViewById(R.id.nearby_list);
	}
 private Handler handler = new Handler() {
	    @SuppressWarnings("unchecked")
		@Override
	    public void handleMessage(Message msg) {
	      
	        switch (msg.what) {
	        case 1:
	        	ListDataModel<NearByBean> datamodel = (ListDataModel<NearByBean>) msg.obj;
				if (null != datamodel && 200==datamodel.getStatus()) {
					// A null recordset leaves data unchanged, but a fresh adapter is still set.
					if (null == datamodel.getRecordset()) {
						
					} 
					else {
						data.addAll(datamodel.getRecordset());
					}
					// A new adapter is made for each reply over the same data list.
					nearByAdapter = new NearByListAdapter(data, NearByActivity.this,handler);
					actualListView.setAdapter(nearByAdapter);
				} else {
					BaseApp.showToast("网络异常 ！");
				}
				if(mProgress.isShowing()){
	    			mProgress.dismiss();
	    		}
	        	
	        	break;
	        case 2:
	        	// Nothing happens for code 2 before the first list reply has created the adapter.
	        	NearByBean bean=(NearByBean) msg.obj;
	        	if(nearByAdapter!=null){
					nearByAdapter.removeItems(bean);
				    nearByAdapter.notifyDataSetChanged();
				}
	        	break;
	        	case 4:
	        		// Updates and the manager stop on the first server reply, whatever its status,
	        		// so only one position is reported.
	        		app.mBMapMan.getLocationManager().removeUpdates(locationListener);
	        		app.mBMapMan.stop();
	        		BaseDataModel statusData=(BaseDataModel) msg.obj;
	        	if(null != statusData && 200==statusData.getStatus()){
	        		if(-24==statusData.getException()){
	        			BaseApp.showToast("参数错误！");
	        		}else{
	        			// Any exception other than -24 counts as success and triggers the nearby
	        			// list fetch, whose reply comes back as code 1.
	        			HttpUtils.get(PATH, null, handler, 1,type);
	        		}
	        	}else{
	        		BaseApp.showToast("网络异常 ！");
	        	}
	        	
	        	break;
	        }
	    }
	 } ;
	private LocationListener locationListener = new LocationListener(){
		 //接收位置的改变
		public void onLocationChanged(Location location){
		    if (location != null){
		                // The coordinates are sent as decimal strings, and each fix posts them
		                // with code 4.
		                Double geolat = location.getLatitude() * 1E6 / 1E6;
			        	Double geoLng = location.getLongitude() * 1E6 / 1E6;
				        		RequestParams params = new RequestParams();
								params.put("latitude", geolat+"");
								params.put("longitude", geoLng+"");
								HttpUtils.post(LOCATION_PATH, params, handler, 4);			
		    }
		}
   };
   private void onceStartMyLocation() {
	
		// 启用 GPS 定位
		app.mBMapMan.getLocationManager().enableProvider(1);
	app.mBMapMan.getLocationManager().requestLocationUpdates(locationListener);
	app.mBMapMan.getLocationManager().setNoitifyInternal(
					100000, 100000);
	}
   @Override
	protected void onResume() {
    
		app.mBMapMan.start();	
		super.onResume();
	}
	@Override
	protected void onPause() {
		
		// onPause stops the manager and onResume starts it again.
		app.mBMapMan.stop();
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		// Kept through pause and resume until the first fix arrives; released here if none came.
		app.mBMapMan.getLocationManager().removeUpdates( locationListener );
		super.onDestroy();
	}
   
}
