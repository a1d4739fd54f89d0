/*
 * Shows one image from a URL inside an image viewer. newInstance stores the URL in the fragment
 * arguments and onCreate reads it back. onCreateView binds the image and spinner and makes a tap
 * post a ToggleIndicatorEvent on the default EventBus. onActivityCreated then starts the load and
 * shows the spinner while it runs.
 */
package com.dalnelor.maingame.activity.feature;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.bean.ToggleIndicatorEvent;
import com.dalnelor.maingame.util.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.greenrobot.eventbus.EventBus;

/**
 * 图片浏览页中的单张图片
 */
public class ImageFragment extends Fragment {

    private static final String ARG_URL = "url";
    private String imageUrl;
    private ImageView imageView;
    private ProgressBar progressBar;

    public static ImageFragment newInstance(String url) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        // Arguments survive the system recreating the fragment, unlike a constructor parameter, so
        // the URL is still there after a restore.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the URL is null, and the loader is given null.
        imageUrl = getArguments() != null ? getArguments().getString(ARG_URL) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_detail, container, false);
        imageView = view.findViewById(R.id.image);
        progressBar = view.findViewById(R.id.loading);
        // 点击图片显示/隐藏指示条
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment does not handle the event itself; whatever is subscribed on the
                // default bus receives it.
                EventBus.getDefault().post(new ToggleIndicatorEvent());
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so imageView and progressBar are already assigned when the
        // listener callbacks use them.
        ImageLoader.getInstance().displayImage(imageUrl, imageView, ImageLoaderHelper.defaultOptions(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // The spinner is hidden on failure as well as on success, so a URL that cannot
                // load does not leave it spinning.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
