/*
 * Holds one screen whose button handler opens AldaTiaMyCardActivity, passing it a bundle of fixed
 * purchase fields: type, user ID, server, nickname, item and order number.
 */
package com.aldatia.niceplaymycard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.hcg.IF.R;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abc_action_bar_title_item);
	}
	
	/**
	 * Its View parameter goes unused. The bundle keys are the names that AldaTiaMyCardActivity
	 * must read, so renaming one here breaks that lookup.
	 */
	public void startMyCardButtonPress(View v){
        Intent i = new Intent(this, AldaTiaMyCardActivity.class);
        
        Bundle b = new Bundle();
        b.putString("type", "type_serial_number");
        b.putString("uid","4006802");//用戶在遊戲中的身分證
        b.putString("tserver", "TestServer1");//遊戲中的伺服器名字
        b.putString("trol", "sampleplayer");//遊戲中的暱稱
        b.putString("titem", "TestItem1");//遊戲中的點數
        b.putString("order", "order12345");//遊戲中的訂單號
        
        i.putExtras(b);
        startActivity(i);
	}
}
