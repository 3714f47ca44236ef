/*
 * Sends ApiRequests through one Volley queue shared by all senders and reports each outcome to a
 * single ResponseListener. send fails at once without a network and moves itself onto the main
 * thread if needed. It then builds a JSON object or JSON array request from the ApiRequest's
 * response format and queues it. Failures reach the listener directly, while successes go through
 * ViewReadyTask, which holds delivery until the current view is active or two seconds pass. The
 * first create call sets up the shared queue and handler.
 */
package me.ixvelin.single.ui.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import me.ixvelin.single.network.ApiRequest;
import me.ixvelin.single.network.ApiResponse;
import me.ixvelin.single.network.BackgroundTask;
import me.ixvelin.single.network.NetworkUtil;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import me.ixvelin.single.network.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;

public class RequestSender{

	/**
	 * Static and shared, created by the first constructor call and never replaced afterwards.
	 */
	private static RequestQueue queue;
	/**
	 * A no-argument Handler binds to the looper of the thread that first constructs a sender. The
	 * reposting in send relies on that thread being the main thread.
	 */
	private static Handler mainHandler;
	public interface ResponseListener{
		public void onSuccess(final ApiRequest request, ApiResponse response);
		public void onFailure(final ApiRequest request, ApiResponse response);
	};
	public static class ApiJsonObjectRequest extends JsonObjectRequest {
        public ApiJsonObjectRequest(int method, String url, JSONObject jsonRequest,
                                  Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(method, url, jsonRequest, listener, errorListener);
        }
    }

	private Request buildRequest(final ApiRequest request){
		String url = request.buildUrl();
		JsonRequest req = null;
		// Mode 0 means GET and any other mode means POST; only POST sends the request as a JSON
		// body.
		int method = request.getMode() == 0 ? Request.Method.GET : Request.Method.POST;
		// Only "JsonObject" and "JsonArray" are handled; any other format leaves req null.
		if(request.responseFormat.equals("JsonObject")){
			req = new ApiJsonObjectRequest(method,url, method == Request.Method.POST ? request.toJsonObject() : null, new Response.Listener<JSONObject>(){

				@Override
				public void onResponse(JSONObject json) {
					if(queue != null){
						if(json == null){
							if(listener != null){
								ApiResponse resp = new ApiResponse();
								// A null body counts as failure, with code 1 and no JSON.
								resp.setCode(1);
								listener.onFailure(request, resp);
							}

						}else{
							ApiResponse resp = new ApiResponse();
							resp.setJson(json);
							if(listener != null){
								// Success is delivered later, through ViewReadyTask, while
								// failures are reported at once.
								new ViewReadyTask(listener,request,resp).execute();
							}
						}

					}

				}

			}, new Response.ErrorListener(){

				@Override
				public void onErrorResponse(VolleyError error) {
					if(queue != null){
						if(listener != null){
							ApiResponse resp = new ApiResponse();
							resp.setCode(1);
							listener.onFailure(request, resp);
						}

					}
				}

			});

            // Per Volley's DefaultRetryPolicy, this gives a 10000 ms timeout, one retry and a
            // backoff multiplier of 1.0. Caching is turned off on the next line.
            req.setRetryPolicy(new DefaultRetryPolicy(10000,1,1.0F));

            req.setShouldCache(false);
		}else if(request.responseFormat.equals("JsonArray")){
            req = new JsonArrayRequest(url,  new Response.Listener<JSONArray>(){

                @Override
                public void onResponse(final JSONArray items) {
                    if(queue != null){
                        if(items == null){
                            if(listener != null){
                                ApiResponse resp = new ApiResponse();
                                resp.setCode(1);
                                listener.onFailure(request, resp);
                            }

                        }else{
                            ApiResponse resp = new ApiResponse();
                            resp.setItems(items);
                            if(listener != null){
								new ViewReadyTask(listener,request,resp).execute();
							}
                        }

                    }

                }

            }
            , new Response.ErrorListener(){

                @Override
                public void onErrorResponse(VolleyError error) {
                    if(queue != null){
                        if(listener != null){
                            ApiResponse resp = new ApiResponse();
                            resp.setCode(1);
                            listener.onFailure(request, resp);

                        }

                    }
                }

            });
            req.setRetryPolicy(new DefaultRetryPolicy(10000,1,1.0F));
            req.setShouldCache(false);
        }


		return req;
	};

	private ResponseListener listener;

    public void start(){

    }
	public void send(final ApiRequest request){
        // Without a network, the listener's onFailure runs at once on the calling thread with a
        // null response, so listeners must accept null.
        if(!NetworkUtil.isNetworkAvailable()){
            if(this.listener != null){
                listener.onFailure(request, null);
            }
            return;
        }
		if(Looper.myLooper() != Looper.getMainLooper()){
			// Calls from other threads are reposted to mainHandler. The runnable sends only if it
			// really runs on the main looper and drops the request otherwise.
			mainHandler.post(new Runnable(){

				@Override
				public void run() {
					if(Looper.myLooper() == Looper.getMainLooper()){
						send(request);
					}

				}

			});
		}else {
            Request req = this.buildRequest(request);
            queue.add(req);
        }
	}
	public void setListener(ResponseListener listener){
		this.listener = listener;
	}
	public void stop(){

	}




	// waits up to two seconds for the current view to become active, then delivers the response
	private static class ViewReadyTask extends BackgroundTask<Object, Object, Object>{
		ResponseListener listener;
		ApiRequest request;
		ApiResponse response;


        /**
         * Worker threads are named "AsyncTask #" plus a counter starting at 1.
         */
        private static final ThreadFactory threadFactory = new ThreadFactory() {
            private final AtomicInteger threadNumber = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "AsyncTask #" + threadNumber.getAndIncrement());
            }
        };

        private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(20);

        /**
         * ThreadPoolExecutor runs up to 15 tasks on core threads and then queues up to 20 more.
         * After that it adds threads up to 128. Beyond that, DiscardOldestPolicy drops the oldest
         * queued task, whose onSuccess then never fires.
         */
        public static final Executor executor = new ThreadPoolExecutor(15, 128, 5,
                TimeUnit.SECONDS, workQueue, threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());




		public ViewReadyTask(ResponseListener listener, ApiRequest request, ApiResponse response){
			this.listener = listener;
			this.request = request;
			this.response = response;
		}
		@Override
		protected Object doInBackground(Object... params) {
			BaseView view;
			try {
				view = UiConfig.getInstance().getCurrentView();
			} catch (Exception e) {
				return null;
			}
			long startTime = System.currentTimeMillis();
			long waited = 0l;
			if(view != null){
				// Polls every 5 ms. For example, if the view becomes active after 300 ms the wait
				// ends then; if it never becomes active, the loop stops after about 2000 ms. A
				// null view skips the wait.
				while(!view.isActive() && (waited < 2000l)){
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return null;
					}
					waited = (System.currentTimeMillis() - startTime);
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			try {
				// onSuccess is called whether the wait ended early, timed out, or was skipped. Any
				// exception it throws is printed and ignored.
				listener.onSuccess(request, response);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

        @Override
        public BackgroundTask<Object, Object, Object> execute(Object... params) {
            return executeOnExecutor(executor,params);
        }

	}

	public static RequestSender create(Context context) {
		return new RequestSender(context);
	}

	private RequestSender(Context context){
		// Both shared objects are created only once; later senders reuse them, whatever context
		// they are given.
		if(mainHandler == null)mainHandler = new Handler();
		if(queue == null){
			queue = Volley.newRequestQueue(context);

            try {
                if(queue != null){
                    queue.start();
                }
            } catch (Error e) {
                e.printStackTrace();
            }


		}
	}

}
