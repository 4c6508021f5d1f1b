/*
 * Shows the learning-method layout; MainActivity opens it only when the application object's
 * alreadP flag is set.
 */
package com.EvneLia.magicbeat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

//有关学习方法说明的
public class LearnMethod extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_method);
    }
}
