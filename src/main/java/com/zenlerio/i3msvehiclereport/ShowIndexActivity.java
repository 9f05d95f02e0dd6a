/*
 * Lists report categories read from IndexTable, one row per category with a count button, plus a
 * final "All Details" row whose button shows the sum of all counts. Each button's tag carries the
 * id that onClick forwards to WebActivity, along with the truck number and dates from the intent.
 * The helper opened in onCreate stays open while the list is shown. It is closed when a button is
 * pressed or when back returns to MainActivity.
 */
package com.zenlerio.i3msvehiclereport;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ShowIndexActivity extends AppCompatActivity implements View.OnClickListener{
    String truckno,fromdate,todate,query;
    int end;
    IndexHelper indexDB;
    /**
     * A running sum of column 1 over all index rows, shown on the final button.
     */
    int total=0;
    String[][] completeData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_index);

        TableLayout tableLayout = findViewById(R.id.tableMain);

        Bundle extras = getIntent().getExtras();
        truckno = extras.getString("truckno");
        fromdate = extras.getString("fromdate");
        todate=extras.getString("todate");

        query="SELECT * FROM IndexTable";

        //storing data from sqlite to array
        indexDB = new IndexHelper(ShowIndexActivity.this);
        indexDB.openDataBase();
        completeData=indexDB.getCompleteData(query);
        end=indexDB.getEnd(query);

        // Runs end+1 times: rows 0 to end-1 come from the table and i==end adds the summary row.
        // With counts 3 and 5, end is 2 and the third row shows 8.
        for (int i=0;i<=end;i++){
            TableRow row = new TableRow(this);
            row.setPadding(10,10,10,10);

            TextView textView=new TextView(this);
            textView.setTypeface(null,Typeface.BOLD);

            Button button=new Button(this);
            button.setOnClickListener(this);
            button.setBackground(getApplicationContext().getDrawable(R.color.colorPrimary));
            button.setTextColor(Color.WHITE);

            if(i==end)
            {
                textView.setText("All Details");
                button.setText(Integer.toString(total));
                // The summary row sends an empty tag as its id.
                button.setTag("");
                button.setBackground(getApplicationContext().getDrawable(R.color.colorAccent));
            }
            else {
                textView.setText(completeData[i][0]);
                button.setText(completeData[i][1]);
                // Column 1 must be integer text, or parseInt throws NumberFormatException.
                total += Integer.parseInt(completeData[i][1]);
                button.setTag(completeData[i][2]);
            }

            row.addView(textView);
            row.addView(button);

            tableLayout.addView(row);

        }

    }

    @Override
    public void onClick(View v) {
        // The tag is read at once; the 100 ms delay only defers closing the database and
        // navigating.
        final String id =v.getTag().toString();
        new Handler().postDelayed(() -> {
            indexDB.close();
            Intent intent = new Intent(ShowIndexActivity.this, WebActivity.class);
            intent.putExtra("truckno",truckno);
            intent.putExtra("fromdate",fromdate);
            intent.putExtra("todate",todate);
            intent.putExtra("id",id);
            startActivity(intent);
            finish();
        }, 100);


    }

    @Override
    public void onBackPressed() {
        Intent intent=new Intent(ShowIndexActivity.this,MainActivity.class);
        // CLEAR_TOP returns to an existing MainActivity and removes the activities above it,
        // instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        indexDB.close();
        startActivity(intent);
        finish();
    }

}
