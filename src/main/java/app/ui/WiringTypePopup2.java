/*
 * Full-screen popup for picking one of five wiring types, numbered 1 to 5. Each type has a row and
 * a radio button that share one click listener. The listener keeps exactly one button checked and
 * records the choice in selectedType. Confirm dismisses the window and passes selectedType to the
 * abstract onTypeSelected that subclasses implement; cancel only dismisses. The constructor sets
 * the layout, works out the starting type and wires the views. show builds the PopupWindow that
 * both buttons dismiss.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welrerio.wifi.R;

public abstract class WiringTypePopup2 extends BasePopup {
    /**
     * Null until show runs, which is why the cancel and confirm handlers check it before
     * dismissing.
     */
    PopupWindow popupWindow;
    /**
     * Confirm reports this value. It starts from the constructor argument, and a tap on any row or
     * radio sets it to 1 to 5.
     */
    int selectedType;
    Context context;


    /**
     * Called with selectedType after the confirm handler has dismissed the window; cancel and
     * outside dismissals never call it.
     */
    public abstract void onTypeSelected(int type);
    /**
     * Exclusivity is kept by hand: each click unchecks the four other buttons and then checks the
     * chosen one.
     */
    private RadioButton radioType1,radioType2,radioType3,radioType4,radioType5;
    /**
     * Rows and radio buttons map to the same outcomes. For example, tapping itemView2 or
     * radioButton2 unchecks 1, 3, 4 and 5, checks 2 and sets selectedType to 2. A view with any
     * other id changes nothing.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.pop_wiring_type_radioButton1 ){
                setCheckedRadios(false,radioType2,radioType3,radioType4
                ,radioType5);
                setCheckedRadios(true,radioType1);
                selectedType = 1;
            } else if (v.getId() == R.id.pop_wiring_type_radioButton2 ){
                setCheckedRadios(false,radioType1,radioType3,radioType4
                        ,radioType5);
                setCheckedRadios(true,radioType2);
                selectedType = 2;
            } else if (v.getId() == R.id.pop_wiring_type_radioButton3 ){
                setCheckedRadios(false,radioType2,radioType1,radioType4,radioType5);
                setCheckedRadios(true,radioType3);
                selectedType = 3;
            } else if (v.getId() == R.id.pop_wiring_type_radioButton4 ){
                setCheckedRadios(false,radioType2,radioType3,radioType1,radioType5);
                setCheckedRadios(true,radioType4);
                selectedType = 4;
            } else if (v.getId() == R.id.pop_wiring_type_radioButton5 ){
                setCheckedRadios(false,radioType2,radioType3,radioType4
                        ,radioType1);
                setCheckedRadios(true,radioType5);
                selectedType = 5;
            } else {
                // Reached for clicks on the row containers, so tapping anywhere on a row selects
                // its type.
                if (v.getId() == R.id.pop_wiring_type_itemView1) {
                    setCheckedRadios(false,radioType2,radioType3,radioType4
                            ,radioType5);
                    setCheckedRadios(true,radioType1);
                    selectedType = 1;
                } else if (v.getId() == R.id.pop_wiring_type_itemView2) {
                    setCheckedRadios(false,radioType1,radioType3,radioType4
                            ,radioType5);
                    setCheckedRadios(true,radioType2);
                    selectedType = 2;
                }else if (v.getId() == R.id.pop_wiring_type_itemView3) {
                    setCheckedRadios(false,radioType2,radioType1,radioType4
                            ,radioType5);
                    setCheckedRadios(true,radioType3);
                    selectedType = 3;
                }else if (v.getId() == R.id.pop_wiring_type_itemView4) {
                    setCheckedRadios(false,radioType2,radioType3,radioType1
                            ,radioType5);
                    setCheckedRadios(true,radioType4);
                    selectedType = 4;
                }else if (v.getId() == R.id.pop_wiring_type_itemView5) {
                    setCheckedRadios(false,radioType2,radioType3,radioType4
                                ,radioType1);
                    setCheckedRadios(true,radioType5);
                    selectedType = 5;
                }
            }
        }
    };




    public WiringTypePopup2(Context context,int type) {
        super(context);
        this.context = context;
        // Must run before initViews, which looks up every child in this content view.
        setContentLayout(R.layout.pop_wiring_type);
        // 0 means no type chosen yet, so type 3 is preselected
        if (type == 0) {
            selectedType = 3;
        } else {
            // Other values pass through unchecked. For example, 7 stays 7, and initViews then
            // checks radio 5.
            selectedType = type;
        }
        initViews();
    }

    private void initViews() {
        View itemView1 = getContentView().findViewById(R.id.pop_wiring_type_itemView1);
        View itemView2 = getContentView().findViewById(R.id.pop_wiring_type_itemView2);
        View itemView3 = getContentView().findViewById(R.id.pop_wiring_type_itemView3);
        View itemView4 = getContentView().findViewById(R.id.pop_wiring_type_itemView4);
        View itemView5 = getContentView().findViewById(R.id.pop_wiring_type_itemView5);
        radioType1 = ((RadioButton)getContentView().findViewById(R.id.pop_wiring_type_radioButton1));
        radioType2 = ((RadioButton)getContentView().findViewById(R.id.pop_wiring_type_radioButton2));
        radioType3 = ((RadioButton)getContentView().findViewById(R.id.pop_wiring_type_radioButton3));
        radioType4 = ((RadioButton)getContentView().findViewById(R.id.pop_wiring_type_radioButton4));
        radioType5 = ((RadioButton)getContentView().findViewById(R.id.pop_wiring_type_radioButton5));
        // Only the matching button is checked here, and the others keep whatever state the layout
        // gives them.
        if (selectedType == 1 ){
            radioType1.setChecked(true);
        } else if (selectedType == 2) {
            radioType2.setChecked(true);
        } else if (selectedType == 3) {
            radioType3.setChecked(true);
        } else if (selectedType == 4) {
            radioType4.setChecked(true);
        } else {
            radioType5.setChecked(true);
        }

        TextView tvCancel = ((TextView) getContentView().findViewById(R.id.pop_wiring_type__btnCancel));
        TextView tvConfirm = ((TextView) getContentView().findViewById(R.id.pop_wiring_type__btnConfirm));
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Radio states and selectedType are kept, so a later show on the same instance
                // shows the last choice.
                if (popupWindow != null)
                    popupWindow.dismiss();
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow != null)
                    popupWindow.dismiss();
                // Runs after the dismiss, and still runs if show was never called and popupWindow
                // is null.
                WiringTypePopup2.this.onTypeSelected(selectedType);
            }
        });

        itemView1.setOnClickListener(itemClickListener);
        itemView2.setOnClickListener(itemClickListener);
        itemView3.setOnClickListener(itemClickListener);
        itemView4.setOnClickListener(itemClickListener);
        itemView5.setOnClickListener(itemClickListener);
        // The radios get the listener too, so tapping a radio directly clears the others.
        radioType1.setOnClickListener(itemClickListener);
        radioType2.setOnClickListener(itemClickListener);
        radioType3.setOnClickListener(itemClickListener);
        radioType4.setOnClickListener(itemClickListener);
        radioType5.setOnClickListener(itemClickListener);

    }

    /**
     * Callers pass the four buttons to clear with false, then the chosen one with true.
     */
    private void setCheckedRadios(boolean isChecked, RadioButton... radioButtons){
        for (RadioButton radioButton : radioButtons) {

            radioButton.setChecked(isChecked);

        }

    }



    @Override
    public void show(View parent) {
        // Each call builds a new window around the same content view, sized to fill its parent and
        // focusable from the start.
        popupWindow = new PopupWindow(getContentView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // An alpha of 200 out of 255 dims the screen behind the content with a mostly opaque
        // black.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        // Paired with the background drawable set above, this lets an outside touch dismiss the
        // window, and that path does not call onTypeSelected.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

}
