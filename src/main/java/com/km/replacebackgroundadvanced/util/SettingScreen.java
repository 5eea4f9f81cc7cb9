/*
 * Settings screen for two on/off preferences and a saved colour, all stored through
 * AppPreferences. onCreate draws the switches and the current colour from stored values, then
 * builds a palette row. Its swatches either open a ColorPickerDialog, choose transparent, or
 * choose one of the preset colours, and each choice is saved at once. onClickImageView, wired from
 * the layout, toggles the switches and shows or hides the palette container. Back first hides an
 * open palette before leaving.
 */
package com.km.replacebackgroundadvanced.util;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ads.manager.LicenceManager;
import com.km.colorpickerview.dialog.ColorPickerDialog;

public class SettingScreen extends  AppCompatActivity{

    /**
     * Preset swatch colours. The palette puts two extra swatches in front of them, so index i here
     * is swatch id i + 2.
     */
    private String[] colorValues= {"#f44236","#e91d62","#9b27b0","#3e50b4","#2095f2","#019587","#4baf4f","#fdc006"};

    private LinearLayout colorContainer;
    /**
     * Last colour picked from a swatch. It is also saved to preferences at once, so this field is
     * not what keeps the choice.
     */
    private int selectedColor;

    /**
     * Paints a solid background; the transparent case uses a drawable instead.
     */
    private void setCurrentColor(int color)
    {
        ((ImageView)findViewById(R.id.imageview_current_color)).setBackgroundColor(color);
    }

    /**
     * Builds colorValues.length + 2 swatches, which is ten with the eight presets. Id 0 opens the
     * picker, id 1 selects transparent, and ids 2 to 9 select colorValues[id - 2]. Each view's id
     * is set to its loop index, and the click handler relies on that.
     */
    private void populateColorViews() {
        int dimen = (int) getResources().getDimension(
                R.dimen.color_view_size);
        LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayout_color);
        if (ll != null) {
            // Clears earlier swatches so that a rebuild does not add them twice.
            ll.removeAllViewsInLayout();
        }
        for (int i = 0; i < colorValues.length + 2; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    dimen, dimen);

            // The margins are in pixels, while the size comes from a dimension resource.
            params.setMargins(5, 5, 5, 5);

            ImageView imgv;
            // CircularImageView is used from Honeycomb on; older versions get a plain ImageView.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                imgv = new CircularImageView(this);
            } else {
                imgv = new ImageView(this);
            }
            imgv.setLayoutParams(params);
            if (i == 0) {
                imgv.setImageResource(R.drawable.ic_color);
            } else {

                if(i == 1)
                {
                    imgv.setImageResource(R.drawable.ic_trans);
                }

                else {
                    imgv.setImageResource(R.drawable.ic_trans);
                    // The transparency icon is tinted with the preset colour; for example, swatch
                    // id 4 gets colorValues[2].
                    imgv.setColorFilter(Color.parseColor(colorValues[i - 2]));
                }

            }
            imgv.setId(i);

            imgv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    int id = view.getId();
                    if (id==0) {
                        showColorPicker();
                    }
                    else if(id==1)
                    {
                        selectedColor = Color.TRANSPARENT;
                        AppPreferences.saveColor(getBaseContext(), selectedColor);
                        findViewById(R.id.imageview_current_color).setBackgroundResource(R.drawable.bg_transparent);

                    }
                    else {
                        // id - 2 maps back to the preset, so id 2 gives colorValues[0].
                        selectedColor = Color.parseColor(colorValues[id - 2]);
                        AppPreferences.saveColor(getBaseContext(), selectedColor);
                        setCurrentColor(AppPreferences.getSavedColor(getApplicationContext()));

                    }

                }
            });
            ll.addView(imgv);
        }


    }

    private void refreshCheckboxes()
    {

        if(AppPreferences.isCutEnabled(this))
        {
            ((ImageView)findViewById(R.id.imageview_checkbox_mgnify_cut)).setImageResource(R.drawable.btn_on);
        }
        else{
            ((ImageView)findViewById(R.id.imageview_checkbox_mgnify_cut)).setImageResource(R.drawable.btn_off);
        }

        if(AppPreferences.isAdvEditEnabled(this))
        {
            ((ImageView)findViewById(R.id.imageview_checkbox_mgnify_adv_edit)).setImageResource(R.drawable.btn_on);
        }
        else{
            ((ImageView)findViewById(R.id.imageview_checkbox_mgnify_adv_edit)).setImageResource(R.drawable.btn_off);
        }
        // A saved 0 is shown as transparent, since Color.TRANSPARENT is 0; any other value is
        // painted as a solid colour.
        if( AppPreferences.getSavedColor(getApplicationContext())==0 )
        {
            findViewById(R.id.imageview_current_color).setBackgroundResource(R.drawable.bg_transparent);
        }
        else {

            setCurrentColor(AppPreferences.getSavedColor(getApplicationContext()));

        }

    }

    public void showColorPicker() {
        final int prevColor = AppPreferences.getSavedColor(getBaseContext());
        // The picker starts at white when the saved colour is 0 (transparent), and at the saved
        // colour otherwise.
        int currentColor=prevColor==0? Color.WHITE:prevColor;
        final ColorPickerDialog picker = new ColorPickerDialog(this,
                currentColor);
        picker.setTitle(getString(R.string.txt_pick_a_color));
        picker.setButton(DialogInterface.BUTTON_POSITIVE, getString(
                android.R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK saves the picker's colour and redraws the current-colour view from the stored
                // value; Cancel leaves the saved colour unchanged.
                AppPreferences.saveColor(SettingScreen.this, picker.getColor());
                setCurrentColor(AppPreferences.getSavedColor(getApplicationContext()));

            }
        });
        picker.setButton(DialogInterface.BUTTON_NEGATIVE, getString(
                android.R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });


        picker.show();
    }

    @Override
    public void onBackPressed() {
        // An open palette takes the back press and is only hidden. The interstitial check and
        // leaving the screen happen only once the palette is closed.
        if(colorContainer.getVisibility()==View.VISIBLE)

        {
            colorContainer.setVisibility(View.GONE);
        }
        else {
            if (LicenceManager.shouldShowInterstitial(getApplication())) {

                LicenceManager.showInterstitial();
            }
            super.onBackPressed();
        }


    }

    /**
     * Click handler for the layout's image views. Each switch flips its stored flag and sets its
     * icon to match, while the current-colour view and the close button show or hide the palette.
     */
    public void onClickImageView(View v) {

        int id = v.getId();
        switch (id) {

            case R.id.imageview_checkbox_mgnify_adv_edit:
                if(AppPreferences.isAdvEditEnabled(this))
                {
                    AppPreferences.setAdvEditEnabled(this,false);
                    ((ImageView)findViewById(R.id.imageview_checkbox_mgnify_adv_edit)).setImageResource(R.drawable.btn_off);
                }
                else{
                    AppPreferences.setAdvEditEnabled(this,true);
                    ((ImageView)findViewById(R.id.imageview_checkbox_mgnify_adv_edit)).setImageResource(R.drawable.btn_on);
                }
                break;

            case R.id.imageview_checkbox_mgnify_cut:
                if(AppPreferences.isCutEnabled(this))
                {
                    AppPreferences.setCutEnabled(this,false);
                    ((ImageView)findViewById(R.id.imageview_checkbox_mgnify_cut)).setImageResource(R.drawable.btn_off);
                }
                else{
                    AppPreferences.setCutEnabled(this,true);
                    ((ImageView)findViewById(R.id.imageview_checkbox_mgnify_cut)).setImageResource(R.drawable.btn_on);
                }
                break;
            case R.id.imageview_current_color:
                colorContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.close_color_pallete:
                colorContainer.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_screen);
        // The switches and current colour are drawn after the layout is set. colorContainer must
        // be found before the palette is built and before back is handled.
        refreshCheckboxes();
        colorContainer = (LinearLayout) findViewById(R.id.linearLayout_color_container);
        populateColorViews();
        if (LicenceManager.shouldShowInterstitial(getApplication())) {

            LicenceManager.showInterstitial();
        }
    }
}
