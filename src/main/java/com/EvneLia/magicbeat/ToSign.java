/*
 * Runs the activation screen, which shows a four-digit challenge code and accepts an answer code
 * that unlocks paid features. initView generates the challenge once and stores it in user_info
 * both as the doubtStr string and as separate doubtChar1..4 ints; later visits reuse it, and an
 * answer that was already accepted is shown in a disabled field. checkOut recomputes the expected
 * answer from the stored digits. On a match it writes the paid marker into freeUseCounter, stores
 * the answer and sets alreadP on the application object, so MainActivity sees the change at once.
 */
package com.EvneLia.magicbeat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.EvneLia.tools.Inspect;

import java.util.Random;

public class ToSign extends AppCompatActivity implements View.OnClickListener {
    private Button btnConfirm;
    TextView txtView1, txtView2;
    EditText editText;
    /**
     * Holds the raw digits after loading, then the labelled text shown in txtView2.
     */
    String doubtStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_sign);
        initView();
    }

    private void initView() {
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        txtView1 = (TextView) findViewById(R.id.txtView1);
        txtView2 = (TextView) findViewById(R.id.txtView2);
        editText = (EditText) findViewById(R.id.editText);
        txtView1.setText(R.string.toSign);
        btnConfirm.setOnClickListener(this);
        SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Both strings default to empty when never stored; a challenge is generated only when
        // neither an answer nor a challenge exists.
        doubtStr = sp.getString("doubtStr", "");
        String answerKeyStr = sp.getString("answerKeyStr", "");
        SharedPreferences.Editor e = sp.edit();
        if ("" == answerKeyStr) {
            if ("" == doubtStr) {
                int k;
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 1; i <= 4; i++) {
                    //产生四个随机数
                    k = new Random().nextInt(9) + 1;
                    stringBuffer.append(String.valueOf(k));
                    // The digits are also kept as separate ints so checkOut can do arithmetic
                    // without parsing the string.
                    switch (i) {
                        case 1:
                            e.putInt("doubtChar1", k);
                            break;
                        case 2:
                            e.putInt("doubtChar2", k);
                            break;
                        case 3:
                            e.putInt("doubtChar3", k);
                            break;
                        case 4:
                            e.putInt("doubtChar4", k);
                            break;
                    }
                }
                doubtStr = stringBuffer.toString();
                e.putString("doubtStr", doubtStr);
                // Committed right away so the same challenge survives leaving and reopening the
                // screen.
                e.commit();
            }
            doubtStr = "串码：" + doubtStr;
            txtView2.setText(doubtStr);
        } else {
            doubtStr = "串码：" + doubtStr;
            txtView2.setText(doubtStr);
            // The accepted answer is shown read-only; pressing confirm again only rewrites the
            // same stored values.
            editText.setText(answerKeyStr);
            //关闭editText
            editText.setEnabled(false);
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnConfirm:
                checkOut();
                break;
            default:
                break;
        }
    }

    private void checkOut() {
        Editable insertValue = editText.getText();
        SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Input shorter than four characters is ignored without feedback, and a wrong answer also
        // shows nothing.
        if (4 <= insertValue.length() && "" != doubtStr) {
            // parseInt throws on non-numeric text or on a value beyond int range.
            int values = Integer.parseInt(insertValue.toString());
            int a = sp.getInt("doubtChar1", -1);
            int b = sp.getInt("doubtChar2", -1);
            int c = sp.getInt("doubtChar3", -1);
            int d = sp.getInt("doubtChar4", -1);
            // If any stored digit is missing, the data is reported as broken instead of being
            // checked.
            if (-1 == a || -1 == b || -1 == c || -1 == d) {
                Toast.makeText(this, R.string.dataBroken, Toast.LENGTH_LONG).show();
            } else if ((Integer.parseInt((new StringBuffer()).append(7 * a).append(4 * b).append(3 * c).append(2 * d).toString()) - 1678) == values) {
                SharedPreferences.Editor e = sp.edit();
                // Replaces the free-launch count with the value that FnInspect treats as paid.
                e.putInt("freeUseCounter", 1314861314);
                e.putString("answerKeyStr", insertValue.toString());
                e.commit();
                ((Inspect) getApplication()).alreadP = true;
                Toast.makeText(this, R.string.succeedMsg, Toast.LENGTH_LONG).show();
                //确定之后把确定按钮设置为非可用
                btnConfirm.setEnabled(false);
            }
        }
    }
}
