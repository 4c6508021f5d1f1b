/*
 * Shows the to-parents layout and nothing else; MainActivity opens it from its options menu.
 */
package com.EvneLia.magicbeat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

//提交给父母的界面
public class toParents extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_parents);
    }
}
