/*
 * Turns a shake of the phone into a random game. An accelerometer reading above the threshold
 * fetches the hot-game list over HTTP, and the handler picks one game from it at random and opens
 * its detail page. The loading flag is shared between the sensor callback and the handler: it is
 * set when a request goes out and cleared only when message 1 arrives, so shakes in between are
 * ignored. The sensor listener is registered in onResume and removed in onPause, so shakes count
 * only while this screen is in the foreground.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.ListDataModel;
import com.lantarix.weiwan.model.bean.GameBean;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.widget.MyProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Random;

/**
 * 摇一摇：shaking the phone fetches the hot games and opens one of them at random.
 */
public class ShakeActivity extends Activity implements SensorEventListener {

	// 热门游戏, the same list as the game search page.
	private final String HOT_PATH = "http://www.gamehub.example/index.php?version=2.3&m=content&c=index&a=lists&catid="
			+ 169 + "&posid=55";
	/** Acceleration on any axis above this (m/s², gravity is 9.8) counts as a shake. */
	private static final float SHAKE_THRESHOLD = 17;

	private ImageButton backBtn;
	private TextView tv_title;
	private SensorManager sensorManager;
	private MyProgressDialog mProgress = null;
	/**
	 * Gson target type, built once in onCreate and passed with each request so the reply is parsed
	 * as ListDataModel<GameBean>.
	 */
	private Type type;
	/** True while a request is out, so one shake sends one request. */
	private boolean loading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		BaseApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_shake);
		tv_title = (TextView) findViewById(R.id.header_title);
		tv_title.setText("摇一摇");
		backBtn = (ImageButton) findViewById(R.id.header_leftBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mProgress = new MyProgressDialog(this);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		type = new TypeToken<ListDataModel<GameBean>>() {
		}.getType();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Raw readings include gravity, so a phone at rest already shows about 9.8 on one axis;
		// only sharp motion crosses 17.
		float x = Math.abs(event.values[0]);
		float y = Math.abs(event.values[1]);
		float z = Math.abs(event.values[2]);
		// Each axis is tested alone, not the vector's length: a reading of (3, 18, 9) passes on y,
		// while (12, 12, 12) does not pass at all.
		if (!loading && (x > SHAKE_THRESHOLD || y > SHAKE_THRESHOLD || z > SHAKE_THRESHOLD)) {
			loading = true;
			mProgress.show();
			// The handler and the code 1 route the reply to handleMessage's case 1, which reads
			// the parsed model from msg.obj.
			HttpUtils.get(HOT_PATH, null, handler, 1, type);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Cleared first, on every outcome, so the next shake can start a new request even
				// after a network error.
				loading = false;
				if (mProgress.isShowing()) {
					mProgress.dismiss();
				}
				ListDataModel<GameBean> data = (ListDataModel<GameBean>) msg.obj;
				// A null model and a status other than 200 are both reported as a network failure.
				if (data == null || 200 != data.getStatus()) {
					BaseApp.showToast("网络异常 ！");
				} else {
					List<GameBean> games = data.getRecordset();
					if (games == null || games.isEmpty()) {
						BaseApp.showToast("没有摇到游戏，再试一次吧！");
					} else {
						// nextInt(size) gives an index from 0 to size-1, for example 0 to 9 for
						// ten games. The empty case is handled above because nextInt(0) throws.
						GameBean game = games.get(new Random().nextInt(games.size()));
						Intent intent = new Intent(ShakeActivity.this, GameDetailActivity.class);
						intent.putExtra("id", game.id);
						startActivity(intent);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Registered only while visible, at the normal sensor delay.
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregistering here stops shake detection, and so new requests, while another screen is
		// in front, including the game detail this screen opens.
		sensorManager.unregisterListener(this);
		MobclickAgent.onPause(this);
	}
}
