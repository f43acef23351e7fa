/*
 * Runs the Play in-app review flow. The static init requests review info and, when that succeeds,
 * launches the review over the given activity, reporting the outcome through
 * In_App_Rating_CallBack.
 */
package com.eldemex.kizsesisakasipro;

import android.app.Activity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

public class In_App_Rating {

    /**
     * Static so the completion lambda can reach it; each init call replaces it.
     */
    private static ReviewManager manager;

    public static void init(Activity activity,In_App_Rating_CallBack callBack){

        manager = ReviewManagerFactory.create(activity.getApplicationContext());
        Task<ReviewInfo> request = manager.requestReviewFlow();
        // Both steps are asynchronous, and the listeners run when each task completes.
        // MainActivity treats onSuccess as the point to set its isCommentReply flag.
        request.addOnCompleteListener(task -> {
            if(task.isSuccessful()){
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(activity,reviewInfo);
                flow.addOnFailureListener(exception -> callBack.onError()).addOnSuccessListener(unused -> callBack.onSuccess());
            }
            else{
                if(callBack!=null){
                    callBack.onError();
                }
            }
        });
    }

    public interface In_App_Rating_CallBack{
        void onSuccess();
        void onError();
    }

}
