/*
 * Runs the first step of buying VIP time. It shows the level, the price, a purchase count and the
 * resulting validity period, then passes them to MyVipStepSecondActivity. The level, type code,
 * sale price and current end date come from the launching intent. For typecode "3" the price is
 * fetched from the server and the views fill in when the reply reaches mHandler; for other codes
 * they fill in at once. The add and reduce buttons change the count and recompute the period
 * through termValidity, whose start date depends on typecode.
 */
package com.zallelin.Individual;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MyVipStepFirstActivity extends Activity implements View.OnClickListener {

    private static final int USER_INFO = 101;
    private static final String TAG = "MyVipStepFirstActivity";
    private ImageView iv_back;
    private Button bn_reduce;
    private Button bn_add;
    private Button bn_submit;
    private IndividualInterface individualImpl;
    private Map<String, String> map;
    private SharedPreferences sp;
    private String userId;
    /**
     * Because the field is static, one value is shared by every instance of this activity.
     * initData and userInfoResult reset it to 1, so each screen starts at a count of one.
     */
    private static int count = 1;
    private TextView tv_level_name;
    private TextView tv_buy_num_one;
    private TextView tv_buy_num_two;
    private TextView tv_term_validity;
    private String typecode;
    private TextView tv_price;
    private String price;
    private String levelName;
    private String end_time;

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case  USER_INFO:
                    // A null reply shows a toast saying the VIP info could not be fetched. The
                    // price, count and period views then keep their layout defaults.
                    if (msg.obj != null) {
                        userInfoResult((String) msg.obj);

                    } else {
                        Toast.makeText(MyVipStepFirstActivity.this, "获取vip信息失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }

            super.handleMessage(msg);
        }

    };

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.iv_back:
                this.finish();
                break;

            // Forwards the chosen values and the displayed period text, then finishes this step,
            // so pressing back in step two does not return here.
            case R.id.bn_submit:
                Intent intent = new Intent(this,MyVipStepSecondActivity.class);
                intent.putExtra("level_name",levelName);
                intent.putExtra("count",count);
                intent.putExtra("price",price);
                intent.putExtra("typecode",typecode);
                intent.putExtra("term_validity",tv_term_validity.getText().toString());
                startActivity(intent);
                finish();

                break;

            // The count never goes below 1. The add button has no upper bound.
            case R.id.bn_reduce:
                count--;
                if (count<1){
                    count=1;
                }
                tv_buy_num_one.setText("X"+count);
                tv_buy_num_two.setText(count+"");
                tv_term_validity.setText(termValidity(count));
                break;
            case R.id.bn_add:
                count++;
                tv_buy_num_one.setText("X"+count);
                tv_buy_num_two.setText(count+"");
                tv_term_validity.setText(termValidity(count));

                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_vip_step_first);
        initViews();
        initData();
    }

    void initViews() {
        iv_back = (ImageView)findViewById(R.id.iv_back);
        tv_price = (TextView)findViewById(R.id.tv_price);
        tv_level_name = (TextView)findViewById(R.id.tv_level_name);
        tv_buy_num_one = (TextView)findViewById(R.id.tv_buy_num_one);
        tv_buy_num_two = (TextView)findViewById(R.id.tv_buy_num_two);
        tv_term_validity = (TextView)findViewById(R.id.tv_term_validity);
        bn_reduce = (Button)findViewById(R.id.bn_reduce);
        bn_add = (Button)findViewById(R.id.bn_add);
        bn_submit = (Button)findViewById(R.id.bn_submit);
        iv_back.setOnClickListener(this);
        bn_reduce.setOnClickListener(this);
        bn_add.setOnClickListener(this);
        bn_submit.setOnClickListener(this);
    }

    void initData() {
        // Every extra is read through getExtras(), so the screen expects a launch bundle holding
        // level_name, typecode, price_sale and end_time.
        levelName = (String) getIntent().getExtras().get("level_name");
        typecode = (String) getIntent().getExtras().get("typecode");
        price = (String) getIntent().getExtras().get("price_sale");
        end_time = (String) getIntent().getExtras().get("end_time");
        tv_level_name.setText(levelName+"级会员");
        individualImpl = new IndividualImplement();
        sp = getSharedPreferences("login", 0);
        userId = sp.getString("user_id", "");
        count = 1;

        // Type "3" asks GETORDERFINALPRICE for the price of a count of 1, and the views are filled
        // only in userInfoResult. Other types show the intent's price_sale directly.
        if ("3".equals(typecode)){
            map = new HashMap<String, String>();
            map.put("user_id", userId);
            map.put("level_name", levelName);
            map.put("count", new StringBuilder().append(count).toString());

            individualImpl.userInfo(this, mHandler, IndividualUrlPath.GETORDERFINALPRICE,map, USER_INFO);
        }else {
            tv_price.setText("￥"+price);
            tv_buy_num_one.setText("X"+count);
            tv_buy_num_two.setText(count+"");
            tv_term_validity.setText(termValidity(count));

        }

    }

    /**
     * Returns "start至end", where end is start plus count years in yyyy-MM-dd. For typecode "2" the
     * start is the intent's end_time, so a count of 2 extends the existing term by two years from
     * that date. For any other typecode the start is today. An end_time that does not parse as
     * yyyy-MM-dd yields an empty string.
     */
    String termValidity(int count){
        String term_validity = "";
        if ("2".equals(typecode)){
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            //1.日历类对象实例化
            Calendar calendar = Calendar.getInstance();
            try {

                //2. 时间字符串转换为时间对象
                calendar.setTime(format.parse(end_time));//将字符串转换为时间
                Date current = new Date(calendar.getTimeInMillis());
                //3. 加上购买的年数
                calendar.add(Calendar.YEAR, count);

                //4. 加上指定时间后的时间对象转换字符串
                String valid = format.format(calendar.getTime());
                term_validity=end_time+"至"+valid;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else {

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            //1.日历类对象实例化
            Calendar calendar = Calendar.getInstance();
            //2. 指定当前的时间
            String current = format.format(new Date());//用该方法获得系统当前时间

            //3. 将当前指定时间转换为时间对象
            calendar.setTime(new Date(System.currentTimeMillis()));
            //4. 加上购买的年数
            calendar.add(Calendar.YEAR, count);
            //5. 加上指定时间后的时间对象转换字符串
            String valid = format.format(calendar.getTime());
            term_validity=current+"至"+valid;
        }

        return term_validity;
    }

    /**
     * Takes the server reply string itself as the price shown after "￥". It resets the count to 1,
     * so the period covers one year from its start.
     */
    protected void userInfoResult(String price) {
        this.price = price;
        count = 1;
        tv_price.setText("￥"+this.price);
        tv_buy_num_one.setText("X"+count);
        tv_buy_num_two.setText(count+"");
        tv_term_validity.setText(termValidity(count));

    }

}
