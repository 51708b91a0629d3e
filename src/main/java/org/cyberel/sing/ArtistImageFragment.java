/*
 * Inflates the four-image artist layout and builds a Volley request queue over OkHttpStack, with
 * an ImageLoader backed by LruBitmapCache. It then hands the loader and the four NetworkImageView
 * slots to SingMeApplication.setArtistGuesses. The queue lives from onCreateView until
 * onDestroyView, where it is stopped.
 */
package org.cyberel.sing;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

/**
 * Artist Image Fragment  
 */
public class ArtistImageFragment extends Fragment{
	
	/** Tag for loggin */
	private static final String TAG = "SING_ME_SOMETHING";
	
	/** Request queue */
	private RequestQueue mRequestQueue;
	
	/** Image Loader for image loading */
	private ImageLoader mImageLoader;
	
	/**
	 * Create the View holding the four artist images.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		
		// Inflated with attachToRoot false, because the fragment manager attaches the returned
		// view to the container itself.
		View artistImageView = inflater.inflate(R.layout.guess_artist, container, false);
		
		// A fresh queue is built each time the view is created, and onDestroyView stops it, so
		// each queue matches one view.
		mRequestQueue = Volley.newRequestQueue(getActivity(), new OkHttpStack());
		mImageLoader = new ImageLoader(mRequestQueue, new LruBitmapCache());
		
		NetworkImageView artistOneNetworkImageView = (NetworkImageView) 
				artistImageView.findViewById(R.id.imageView1);
				
		NetworkImageView artistTwoNetworkImageView = (NetworkImageView) 
				artistImageView.findViewById(R.id.imageView2);
		
		NetworkImageView artistThreeNetworkImageView = (NetworkImageView) 
				artistImageView.findViewById(R.id.imageView3);
		
		NetworkImageView artistFourNetworkImageView= (NetworkImageView) 
				artistImageView.findViewById(R.id.imageView4);

		SingMeApplication.setArtistGuesses(mImageLoader, artistOneNetworkImageView,
				artistTwoNetworkImageView, artistThreeNetworkImageView, 
				artistFourNetworkImageView);
		
		return artistImageView;
	}

	/**
	 * The queue built for the view stops with it.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stopping halts the queue's dispatchers, so they do not keep running after the view is
		// gone.
		mRequestQueue.stop();
	}
			
			
	
 }
