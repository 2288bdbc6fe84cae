/*
 * Hosts the image screens in a child container and switches between GalleryFragment, the bucket
 * list, and ImagesBucketFragment, which shows one bucket's images. It registers a bucket-click
 * listener and a back-press listener with the ImageConfig singleton in onActivityCreated and
 * unregisters both in onDestroyView. A bucket click opens ImagesBucketFragment with the bucket id
 * in its arguments. A back press while that fragment shows brings back the gallery and reports the
 * press as handled.
 */
package com.leaf.fasttransfer.image;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import supershare.file.transfer.R;

public class ImageFragment extends Fragment {
    /**
     * The flag is static, so one value is shared by every instance and outlives the fragment;
     * showChildFragment keeps it in step with the last screen shown.
     */
    private static boolean isImagesBucketShowing = false;//是否正在显示BucketFragment
	
    ImageConfig.BucketClickListener bucketListener = new ImageConfig.BucketClickListener() {

        @Override
        public void onBucketClick(String bucketName, int bucketId) {
            Log.d("ImageFragment", "bucketName = " + bucketName + " buacketId = " + bucketId);
            Bundle bundle = new Bundle();
            bundle.putInt("bucket_id", bucketId);
            isImagesBucketShowing = true;
            showChildFragment(ImagesBucketFragment.class.getName(), bundle);
        }
    };

    private ImageConfig.BackPressListener backListener = new ImageConfig.BackPressListener() {

        @Override
        public boolean onBackPressed() {
            return handleBackPressed();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_image, container, false);
        // The gallery is put in place here, before onActivityCreated registers the listeners.
        showChildFragment(GalleryFragment.class.getName(), null);
        return root;
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        //设置BackPress监听
        ImageConfig.getInstance().registerBackPressListener(backListener);

        ImageConfig.getInstance().registerBucketClickListener(bucketListener);
	}

    public void showChildFragment(String name, Bundle bundle) {
        Activity activity = getActivity();
        if (activity == null) return;
        // 如果传进来的是ImagesBucketFragment
        if (!TextUtils.isEmpty(name)
                && name.equals(ImagesBucketFragment.class.getName())) {
            isImagesBucketShowing = true;
        }else{
            isImagesBucketShowing = false;
        }
        FragmentManager fm = getChildFragmentManager();
        // The class name doubles as the tag. A fragment found under it is reused with its old
        // arguments, so the new bundle only reaches a fragment that is instantiated here.
        Fragment fragment = fm.findFragmentByTag(name);
        if (fragment == null || fragment.isRemoving()) {
            fragment = Fragment.instantiate(activity, name, bundle);
        }
        FragmentTransaction tr = fm.beginTransaction();
        
        tr.replace(R.id.image_content, fragment, name);
        tr.addToBackStack(name);
        tr.commit();
    }

    @Override
	public void onDestroyView() {
		super.onDestroyView();		
	    ImageConfig.getInstance().unregisterBucketClickListener();

        ImageConfig.getInstance().unregisterBackPressListener();
	}

    public boolean handleBackPressed(){
        Log.d("ImageFragment", "imagetest onBackPressed isImagesBucketFragment:" + isImagesBucketShowing);
        boolean handled = false;
        // Returns false when the gallery already shows, so the press is not consumed here.
        if (isImagesBucketShowing) {
            handled = true;
            showChildFragment(GalleryFragment.class.getName(), null);
        }
        return handled;
    }
}
