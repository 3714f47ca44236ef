/*
 * Pages through a server list with one reusable ApiRequest whose "offset" and "limit" parameters
 * it rewrites. Callers send getFirstPageRequest or getNextPageRequest and pass each JSON reply to
 * handleResponse. handleResponse reads the "info.num" total, appends the "item" array to items,
 * advances offset, and fires the subclass hooks. canLoadMore compares offset and item count with
 * the total, and reset clears the state for a fresh start.
 */
package me.ixvelin.single.ui.framework;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import me.ixvelin.single.network.ApiMethod;
import me.ixvelin.single.network.ApiRequest;

public abstract class PagingLoader implements Cloneable{
	protected JSONArray items;
	protected JSONObject info;
	// item count reported by the server
	protected int total;
	/**
	 * Start index for the next page request. It grows by limit after each non-empty page, not by
	 * the number of items received.
	 */
	protected int offset;
	protected int pageCount;
	// page size
	protected int limit = 30;
	protected int sort;
	protected String name;
	protected ApiRequest request;
	protected JSONObject lastResponse;
	private boolean loading = false;

	public PagingLoader(){

	}

	public void setTotal(int total) {
		this.total = total;
	}

	public abstract void onItemsLoaded(JSONArray items);

	/**
	 * The total only ever rises while "num" is present. A missing "num" resets it to 0, and an
	 * unreadable or null "num" counts as 0.
	 */
	public void parseInfo(JSONObject data){
		JSONObject infoJson = data.getJSONObject("info");

		if(infoJson != null){
			if(infoJson.containsKey("num")){
				Integer num = null;
				try {
					num = infoJson.getInteger("num");
				} catch (Exception e) {
					e.printStackTrace();
				}
				num = num == null ? 0 : num;
				total = Math.max(total, num);
			}else{
				total = 0;
			}
			this.info = infoJson;
		}
	}

	public void setUrl(String url) {
		this.request = ApiRequest.fromUrl(url);
		request.tag = url;
		// The limit is copied into the request at this moment, so changing limit afterwards does
		// not affect requests until setUrl or setApiMethod runs again.
		request.putParamWithOverwrite("limit", String.valueOf(limit), true);
	}

	public void setApiMethod(ApiMethod method) {
		this.request = ApiRequest.createMethod(method);
		request.putParamWithOverwrite("limit", String.valueOf(limit), true);
	}

    private boolean fresh;


	public JSONArray handleResponse(JSONObject response) {
		lastResponse = response;
		JSONArray pageItems = null;
		if(response == null || response.size() == 0)return pageItems;
		JSONObject info = response.getJSONObject("info");
		// A reply counts as a new first page when no info is held yet or the offset is 0. That
		// fires onStart and zeroes the total before "num" is applied.
		if(this.info == null || this.offset == 0){
			this.info = info;
			this.onStart();
            this.fresh = true;
            this.total = 0;
		}

		if(info != null){
			if(info.containsKey("num")){
				Integer num = null;
				try {
					num = info.getInteger("num");
				} catch (Exception e) {
					e.printStackTrace();
				}
				num = num == null ? 0 : num;
				total = Math.max(total, num);
			}else{
				total = 0;
			}
		}
		try {
			pageItems = response.getJSONArray("item");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(pageItems == null || pageItems.size() == 0){
			// This check reads the offset sent in the request, not the offset field. Only an empty
			// first page clears the items; an empty later page keeps what was already loaded.
			if("0".equals(request.getParams().get("offset"))){
				items = null;
			}
			onEmpty();
			pageItems = null;
		}else{
			// Example with limit 30: a first reply with num 95 and 30 items sets total to 95 and
			// offset to 30. The 30 items replace the list, and onReset and onLoaded fire. The next
			// reply's items are appended and offset becomes 60.
			offset += limit;
		if(items == null || "0".equals(request.getParams().get("offset"))){
            this.onReset();
            this.fresh  = true;
			items = pageItems;
			onLoaded();
		}else{
            this.fresh = false;
			items.addAll(pageItems);
		}

			try {
				onItemsLoaded(pageItems);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return pageItems;
	}

	public ApiRequest getFirstPageRequest(){
		offset = 0;
		// The same request object is changed and returned on every call, so a request already
		// handed out sees the new offset too.
		request.putParamWithOverwrite("offset", "0",true);
		return request;
	}
	public ApiRequest getNextPageRequest(){
		request.putParamWithOverwrite("offset", String.valueOf(offset),true);
		return request;
	}
	public void setName(String name){
		this.name = name;
	}


	public void onStart(){

	}
    public void onReset(){

    }
	public void onEmpty(){

	}
	public void onLoaded(){

	}



	public void reset(){
		total = 0;
		offset = 0;
		info = null;
		if(items != null)items.clear();
	}
	public ApiRequest getRequest() {
		return request;
	}

	public boolean hasMore() {
		return true;
	}

	public JSONArray getItems() {
		return items;
	}
	public JSONObject getInfo() {
		return info;
	}

	public boolean canLoadMore() {
		// Continuing the example: after four pages offset is 120 and items holds 95, so this
		// returns false.
		return items != null && offset < total && items.size() < total;
	}


	/**
	 * Needs a public no-argument constructor in the subclass. If any step throws, the stack trace
	 * is printed and whatever was built so far is returned; this is null when instantiation
	 * failed.
	 */
	public PagingLoader copy() {
		PagingLoader copy = null;
		try {
			copy = getClass().newInstance();
			copy.request = request.copy();
			copy.items = new JSONArray();
			if (items != null) copy.items.addAll(items);
			copy.info = new JSONObject();
			if (info != null) copy.info.putAll(info);
			copy.total = total;
			copy.offset = offset;
			copy.sort = sort;
			copy.pageCount = pageCount;
			copy.limit = limit;
			copy.setName(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return copy;
	}

	public boolean isEmpty() {
		return items == null || items.isEmpty();
	}

	public boolean hasNoRequest() {
		return this.request == null;
	}
	public int getTotal() {
		return total;
	}
}
