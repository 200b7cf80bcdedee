/*
 * Edits a safe region's centre, radius and address on the map screen inherited from
 * AddRegionActivity, then hands the region to InputNameActivity for naming. An incoming region
 * seeds the map, and the "edit" extra decides whether the screen starts editable or view-only. The
 * edit action can switch to editing later. The next action copies the map's region into the safe
 * region, or creates one from it, and starts the naming screen, whose OK result is passed straight
 * back to the caller.
 */
package com.wellelio.nutale.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.wellelio.nutale.R;
import com.wellelio.nutale.db.entity.Region;
import com.wellelio.nutale.db.entity.SafeRegion;

public class SetSafeRegionActivity extends AddRegionActivity
        implements AddRegionActivity.AddressLoadListener
{

    private boolean editMode;
    private final int nameRequestCode = 10;
    private SafeRegion safeRegion;
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Region, mode, title and listener are all configured before super.onCreate is called, so
        // the base class already holds them when its own creation runs.
        Intent intent = getIntent();
        if(intent != null) {
            safeRegion = (SafeRegion) intent.getSerializableExtra("safe_region");
        }

        if (safeRegion != null){
            setRegion(safeRegion.address, safeRegion.latitude,
                    safeRegion.longitude, safeRegion.radius);
        }

        editMode = (intent != null) && intent.getBooleanExtra("edit", false);
        int mode = editMode ? MODE_EDIT : MODE_VIEW;
        setMode(mode);
        loadTitle(R.string.setting_list_name_region);
        setListener(this);

        super.onCreate(savedInstanceState);
    }

    /**
     * Edit and next are shown as alternatives: making next visible hides edit, and the reverse.
     * Does nothing before the menu exists.
     */
    private void setNextVisible(boolean visible) {
        if (menu != null) {
            menu.findItem(R.id.action_edit).setVisible(!visible);
            menu.findItem(R.id.action_next).setVisible(visible);
        }
    }

    private void setNextEnabled(boolean enabled) {
        if (menu != null) {
            menu.findItem(R.id.action_next).setEnabled(enabled);
        }
    }

    /**
     * Next is disabled while an address lookup is running, so the user waits for the address
     * before moving on.
     */
    @Override
    public void onAddressLoadStart() {
        setNextEnabled(false);
    }

    @Override
    public void onAddressLoadEnd() {
        setNextEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_next, menu);
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        setNextVisible(editMode);
        // Next starts disabled; a finished address load or the edit action enables it.
        setNextEnabled(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit: { // 编辑可视区域
                editMode = true;
                setNextVisible(editMode);
                setNextEnabled(true);
                setSearchVisible(editMode);
                enableMapTouch();
                break;
            }
            case R.id.action_next: { // 指定名称
                // Map touch is turned off while naming; the cancel path in onActivityResult turns
                // it back on.
                editMode = false;
                disableMapTouch();
                Region region = getRegion();
                if(region != null){
                    // Only address, position and radius are overwritten, so the other fields of an
                    // existing region are kept.
                    if(safeRegion != null){
                        safeRegion.address = region.address;
                        safeRegion.latitude = region.latitude;
                        safeRegion.longitude = region.longitude;
                        safeRegion.radius = region.radius;
                    }else{
                        safeRegion = new SafeRegion(region);
                    }
                }

                if(safeRegion != null){
                    Intent intent = new Intent(SetSafeRegionActivity.this, InputNameActivity.class);
                    intent.putExtra("safe_region", safeRegion);
                    startActivityForResult(intent, nameRequestCode);
                }
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode){
            // Matches nameRequestCode. Success passes the naming result back and closes;
            // otherwise map tracking resumes for further changes.
            case nameRequestCode:
                if(resultCode == Activity.RESULT_OK){
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }else{
                    enableMapTouch();
                }
                break;

        }
    }
}
