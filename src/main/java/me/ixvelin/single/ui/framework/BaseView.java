/*
 * Base for the app's pages, which also acts as the listener for its own network replies. After
 * setParams, init inflates the layout, starts a RequestSender wired back to this view, and either
 * takes a PagingLoader parked in the params or creates a fresh one. release stops the sender and
 * parks the loader in the params, so a later init with the same params resumes it. destroy wipes
 * the params, and recycle nulls the concrete subclass's fields by reflection. Subclasses override
 * the empty hooks and getLayoutId.
 */
package me.ixvelin.single.ui.framework;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;

import me.ixvelin.single.network.ApiRequest;
import me.ixvelin.single.network.ApiResponse;
import me.ixvelin.single.ui.view.AppProperties;
import me.ixvelin.single5.R;

public class BaseView implements RequestSender.ResponseListener{
    protected Context context;
    protected ViewGroup rootView;
    protected RequestSender requestSender;
    protected  ViewParams params;
    protected HashMap<String,String> viewParams = new HashMap<String,String>(0);
    protected int type;
    /**
     * Becomes true after either a success or a failure reply; nothing here resets it.
     */
    protected boolean dataReady = false;

    protected Resources resources;
    protected BaseView parentView;

    protected String requestUrl;
    protected PagingLoader pagingLoader;

    public BaseView() {
    }

    public BaseView(Context context){
        this.context = context;
        this.resources = context.getResources();
    }

    public Context getContext(){
        return this.context;
    }


    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void onSuccess(ApiRequest request, ApiResponse response){
        dataReady = true;
    }


    public void setParentView(BaseView parentView) {
        this.parentView = parentView;
    }

    public void setParams(ViewParams params) {
        this.params = params;
    }

    public Resources getResources(){
        return this.resources;

    }

    @Override
    public void onFailure(ApiRequest request, ApiResponse response) {
        dataReady = true;
    }

    public View findViewById(int id){
        return this.getRootView().findViewById(id);
    }

    public  PagingLoader createPagingLoader(){
        return new SimplePagingLoader();
    }


    /**
     * Only a non-empty URL replaces the loader's request. Because init calls this only for a newly
     * created loader, a restored loader keeps its own request and offset.
     */
    public void applyRequestUrl() {
        if(!StringUtil.isEmpty(requestUrl))
            pagingLoader.setUrl(requestUrl);
    }

    public int getLayoutId(){
        return 0;
    }

    public int getType() {
        return type;
    }

    /**
     * With more data to fetch it calls loadData. SimplePagingLoader reports more while nothing is
     * loaded or total is 0. Otherwise, a visible page is run through onShow and then onHide.
     */
    public void refresh() {
        if(pagingLoader != null && pagingLoader.hasMore()){
            loadData();
        }else if(this.getRootView().getVisibility() == View.VISIBLE){
            onShow();
            onHide();
        }
    }

    public void onViewInflated(){

    }

    /**
     * Requires setParams first, because both the request URL and a parked loader are read from the
     * params. The steps below use rootView directly, so getLayoutId must return a positive layout
     * id.
     */
    public void init(){
        if(this.getLayoutId() > 0){
            rootView = (ViewGroup)View.inflate(getContext(), getLayoutId(), null);
            // The tag lets code that holds only the view reach its BaseView; destroy clears it.
            rootView.setTag(this);
            rootView.setBackgroundColor(AppProperties.getColor("listbgcolor"));
            onViewInflated();
        }

        requestUrl = (String)params.getParams().get("kViewParam_requestUrl");
        requestSender = RequestSender.create(this.getContext());
        requestSender.setListener(this);
        requestSender.start();
        rootView.clearFocus();

        // a restored view brings back its previous loader
        pagingLoader = (PagingLoader) params.getParams().get("kViewParam_handler");
        if(pagingLoader == null){
            pagingLoader = createPagingLoader();
            applyRequestUrl();
        }
        // The loader's name comes from getRequestParam, which is null unless a subclass overrides
        // it.
        pagingLoader.setName(getRequestParam());
        View headerView = rootView.findViewById(R.id.header);
        if(headerView != null)headerView.setBackgroundColor(AppProperties.getColor("titlebgcolor"));
    }

    public ViewGroup getRootView() {
        return rootView;
    }



    public void loadData(){
    }

    public void onShow(){

    }

    public void onResume(){

    }
    public void onPause(){

    }
    public void onStop(){

    }

    /**
     * Keeps rootView and the params, parking the loader and a kViewRestore flag in them for a
     * later init; context, resources and the sender are dropped.
     */
    public void release(){
        if(requestSender != null){
            requestSender.stop();
            requestSender.setListener(null);
        }
        rootView.removeAllViewsInLayout();
        params.getParams().put("kViewParam_handler", pagingLoader);
        params.getParams().put("kViewRestore",true);
        requestSender = null;
        context = null;
        resources = null;
        requestUrl = null;
        parentView = null;
    }
    /**
     * Clearing the params also discards the loader parked by release, so any later init starts
     * with a fresh loader.
     */
    public void destroy(){
        params.getParams().clear();
        rootView.setTag(null);
        rootView = null;
    }

    public boolean canRefresh(){
        return false;
    }

    public void onHide(){

    }

    public BaseView getParentView(){
        return parentView;
    }
    @Override
    public String toString(){
        return this.getClass().getName();
    }

    public boolean isActive(){
        return !UiConfig.getInstance().isSwitching();
    }

    // clears collections and nulls every field declared by the concrete view class
    public final void recycle(){
        if(pagingLoader != null)pagingLoader.reset();
        pagingLoader = null;
        Class<?> clz = this.getClass();
        Field[] fields = clz.getDeclaredFields();
        for(Field field : fields){
            field.setAccessible(true);
            try {
                Object obj = field.get(this);
                if(obj != null){
                    if(obj instanceof Collection<?>){
                        ((Collection<?>)obj).clear();
                    }
                }
                field.set(this, null);
            } catch (Exception e) {

            }
        }
    }

    public PagingLoader getPagingLoader() {
        return pagingLoader;
    }

    public String getRequestParam() {
        return null;
    }

    /**
     * Walks up the parent chain and returns the root view's type. For example, a view with type 5
     * whose parent has type 1 and no parent of its own returns 1.
     */
    public int getDepth() {

        return  getParentView() != null ? getParentView().getDepth() :  type;

    }

}
