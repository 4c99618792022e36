/*
 * Forms the base for page view controllers, giving empty defaults for lifecycle, menu and layout
 * hooks that subclasses override as needed. Back presses, menu selections and selection mode
 * changes are forwarded to the owning page through the PageProvider given at construction.
 * Subclasses must implement saveOldSlotIndex and reset.
 */
package com.miui.gallery.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.miui.gallery.anim.CanvasAnimation;
import com.miui.gallery.data.Path;
import com.miui.gallery.ui.GLView;
import com.miui.gallery.ui.PositionRepository;
import com.miui.gallery.ui.SelectionManager;
import com.miui.gallery.ui.SlotView;

public abstract class ViewController implements SelectionManager.SelectionListener{
    /**
     * Callbacks into the owning page, giving controllers its root pane, activity, creation data
     * and hooks for back, menu, selection mode, layout and empty-state changes.
     */
    public interface PageProvider{
       public GLView providerGetRootPane();
       public GalleryActivity providerGetActivity();
       public Bundle providerGetData();
       public void providerFinishCurrentState();
       public boolean providerOnBackPressed();
       public boolean providerOnItemSelected(MenuItem item);
       public void providerOnSelectionModeChange(int mode);
       public void updateTranslateView(boolean enterSelectionMode);
       public void providerSetViewLayout(SlotView slotView,boolean enterSelectionMode);
       public View getTitleView();
       public void updatePageViewVisibility(boolean isEmpty);
       public boolean allowItemAnimationWhenTransparent();
    }
    protected PageProvider mPageProvider;
    protected SlotView.GestureHandler mGestureHandler;
    /**
     * Tracks selection mode from onSelectionModeChange, set by mode 1 and cleared by mode 2.
     */
    protected boolean mInSelectionMode = false;
    private boolean mHasPortraitView;

    public ViewController(PageProvider pageProvider){
       this.mPageProvider = pageProvider;
    }
    public void onRootPaneLayout(boolean changed, float l, float t, float r, float b) {
        
    }
    public boolean useEyeControl(){
        return false;
    }
    public PositionRepository.Position getEyePoint() {
        return null;
    }
    public void onActionModeFinished(ActionMode mode){
        
    }
    public boolean onBackPressed(){
       // Default back handling lets the page decide and returns its answer.
       return mPageProvider.providerOnBackPressed();
    }
    public void onCreate(Bundle data,Bundle restoreState) {
    }
    public void onPageResume(){

    }
    public void onPagePause(){

    }
    public void onResume(){

    }
    protected void onResumeToTransparent(){

    }
    protected void onPauseToTransparent(){

    }
    public void onPause(){

    }
    public void onDestroy(){

    }
    public boolean onPrepareOptionsMenu(Menu menu){
       return true;
    }
    public boolean onCreateActionBar(Menu menu){
       return true;
    }
    public boolean onItemSelected(MenuItem item) {
      // Menu items not handled by a subclass go to the page.
      return  mPageProvider.providerOnItemSelected(item);
    }
    public void setTitleBar(){
        
    }

    public void onStateResult(int requestCode, int resultCode, Intent data) {
    }
    
    @Override
    public void onSelectionChange(Path path, boolean selected) {
    }
    
    @Override
    public void onSelectionModeChange(int mode) {
        // Updates the flag for modes 1 and 2; every mode, including unknown ones, is still
        // forwarded to the page.
        switch (mode) {
        case 1: {
            mInSelectionMode = true;
            break;
        }
        case 2: {
            mInSelectionMode = false;
            break;
        }
        default:
            break;
    }
        mPageProvider.providerOnSelectionModeChange(mode);
    }
    
    public void setViewVisibility(int visibility) {
        
    }
    
    public void startAnimation(CanvasAnimation bottommaskin){
        
    }
    
    public void updateSlotViewSpec(int orientaion) {
        
    }
    public void updateUI() {
        
    }
    
    public void setTitleBarStyle(boolean isHorizontal) {
        
    }
    
    public boolean isInPickerMode() {
        return false;
    }
    
    public void onPageOut() {
        
    }
    
    public void onPageIn(){
        
    }

    /**
     * Stored for subclasses; the base class does not use it.
     */
    public void setGestureHandler(SlotView.GestureHandler gestureHandler) {
        mGestureHandler = gestureHandler;
    }


    public boolean hasPortraitView() {
        return mHasPortraitView;
    }


    public void setHasPortraitView(boolean hasPortraitView) {
        mHasPortraitView = hasPortraitView;
    }
    /**
     * Subclasses record the current slot index so a later transition can return to it.
     */
    public abstract void saveOldSlotIndex();
    
    public abstract void reset();
    
   
}
