/*
 * Lets the user pick, reorder, rotate and delete photos for an article, uploads the new or changed
 * ones to an S3 bucket, and then submits the article with their URLs through the API. Picked
 * gallery images are decoded by Glide into the shared articleImageList, which the adapter shows
 * and lets the user drag to reorder. In edit mode that list is replaced by the edited article's
 * images, marked as uploaded. Next calls uploadPhotos, which counts images that already have URLs
 * and starts transfers for the rest, plus a smaller thumbnail when the first image changed.
 * Transfer callbacks advance the same counter, and the completion that brings it to the list size
 * plus one, with the thumbnail done, calls prepareDataForSending, which sets the country and posts
 * the article.
 */
package com.nordelin.app.activities.addarticle;

import static android.widget.Toast.LENGTH_SHORT;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.nordelin.app.R;
import com.nordelin.app.adapters.ArticleImageRecyclerViewAdapter;
import com.nordelin.app.adapters.ItemMoveCallback;
import com.nordelin.app.adapters.interfaces.CustomClickListener;
import com.nordelin.app.models.article.Article;
import com.nordelin.app.models.article.ArticleImage;
import com.nordelin.app.models.requests.AddArticleBody;
import com.nordelin.app.network.ApiService;
import com.nordelin.app.network.RetrofitFactory;
import com.nordelin.app.util.PreferenceUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddArticlePhotosFragment extends Fragment {
    AppCompatButton buttonAdd;
    AppCompatButton buttonNext;
    AppCompatImageView backIcon;
    ArticleImageRecyclerViewAdapter articleImageRecyclerViewAdapter;
    RecyclerView articleImagesRecyclerView;
    List<ArticleImage> articleImageList = new ArrayList<>();
    ProgressDialog progressDialog;
    ActivityResultLauncher<String> getContent;
    /**
     * False while a thumbnail upload for image 0 is pending or after it failed; publishing waits
     * until it is true again.
     */
    boolean thumbnailUploaded=true;
    /**
     * Cap on the number of images in the list: 20 by default, raised to 25 in onCreateView when
     * the stored dealer id is positive.
     */
    int maxImages=20;
    /**
     * Progress counter for one upload round. It starts at 1 and gains one for each image that is
     * already uploaded or finishes uploading, with thumbnails not counted, so it reaches list size
     * plus one once every image has a URL.
     */
    int counter = 0;
    AppCompatImageView testImage;
    /**
     * Used both as the transfer's default bucket and to build each uploaded object's URL.
     */
    String S3BucketName="cargetarticles";
    // Short-lived keys from the identity pool in res/raw/awsconfiguration.json, shared by this screen's uploads.
    AWSCredentialsProvider credentials;
    /**
     * Holds the last picked batch, after trimming to the cap.
     */
    List<Uri> selectedUris= new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
       View root = inflater.inflate(R.layout.fragment_add_article_photos,container,false);
       buttonAdd=root.findViewById(R.id.buttonAdd);
            articleImagesRecyclerView=root.findViewById(R.id.photosRecyclerView);
            testImage=root.findViewById(R.id.testImage);
        // A missing or non-positive dealer id keeps the cap at 20. The cap is read only once, when
        // the view is built.
        if(PreferenceUtils.getDealerId(getContext())==null||PreferenceUtils.getDealerId(getContext())<=0){
        }else {
            maxImages=25;
        }
            progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
            progressDialog.setCancelable(false);
            // TransferUtility runs its transfers through this service, so it is started before any
            // upload can begin.
            getContext().startService(new Intent(getContext(), TransferService.class));
        CustomClickListener deleteListener=new CustomClickListener() {
            @Override
            public void onItemClick(int position) {
                articleImageList.remove(position);
                // The image that moves up to the first place has no thumbnail yet, so it is marked
                // for upload, as a move to the first place does in the adapter.
                if (position == 0 && articleImageList.size() > 0) articleImageList.get(0).setUploaded(false);
                articleImageRecyclerViewAdapter.notifyItemRemoved(position);
            }
        };
        CustomClickListener rotateListener = new CustomClickListener() {
            @Override
            public void onItemClick(int position) {
                // An image of the edited article has only its URL until the list has loaded its
                // bitmap, so there is nothing to rotate yet.
                if (articleImageList.get(position).getBitmap() == null) return;
                // Turns the bitmap 90 degrees clockwise, with filtering, and replaces it. Clearing
                // the uploaded flag makes the next round upload the rotated copy, and at position
                // 0 it also rebuilds the thumbnail.
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                articleImageList.get(position).setBitmap(Bitmap.createBitmap(articleImageList.get(position).getBitmap(), 0, 0, articleImageList.get(position).getBitmap().getWidth(), articleImageList.get(position).getBitmap().getHeight(),
                        matrix, true));
                articleImageList.get(position).setUploaded(false);
                articleImageRecyclerViewAdapter.notifyItemChanged(position);
            }
        };
        articleImageRecyclerViewAdapter=new ArticleImageRecyclerViewAdapter(getContext(),articleImageList,deleteListener,rotateListener);
        articleImagesRecyclerView.setAdapter(articleImageRecyclerViewAdapter);
        // Attaches drag handling built on the adapter, so rows can be reordered by touch.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemMoveCallback(articleImageRecyclerViewAdapter));
        touchHelper.attachToRecyclerView(articleImagesRecyclerView);
            buttonAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openGalery();
             }
            });
            buttonNext=root.findViewById(R.id.buttonNext);
            backIcon=root.findViewById(R.id.backIcon);
            buttonNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty list cannot be published. Otherwise the whole upload-then-publish
                    // round starts.
                    if(articleImageList.size()>0) {
                        uploadPhotos();
                    }else {
                        Toast.makeText(getContext(),R.string.add_images,LENGTH_SHORT).show();
                    }
                }
            });
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((AddArticleActivity)getActivity()).goToPreviousPage();
                }
            });

        // In edit mode the field is pointed at the edited article's image list. The listeners and
        // the upload code read the field, so they follow the swap. These images already have URLs,
        // so they are marked uploaded and only later changes are sent again.
        if(((AddArticleActivity)getActivity()).isEdit) {
            buttonNext.setText(R.string.save_changes);
            articleImageList = ((AddArticleActivity)getActivity()).articleDetails.getArticleImages();
            for(int i=0;i<articleImageList.size();i++) articleImageList.get(i).setUploaded(true);
            articleImageRecyclerViewAdapter.setData(articleImageList);
        }
      return root;
    }

    /**
     * Sets the country code and id from preferences on the host activity's article just before the
     * request is built.
     */
    private void prepareDataForSending(){
        ((AddArticleActivity)getActivity()).article.setCountryCode(PreferenceUtils.getCountryCode(getContext()));
        ((AddArticleActivity)getActivity()).article.setCountryId(PreferenceUtils.getCountryId(getContext()));
        sendData();
    }
    private void sendData(){
        ApiService apiService = new RetrofitFactory().makeApiService();
        // The body pairs the current image list, with its URLs, with the article being built by
        // the host activity.
        AddArticleBody addArticleBody=new AddArticleBody();
        addArticleBody.setImages(articleImageList);
        addArticleBody.setArticle(((AddArticleActivity)getActivity()).article);
        Call<Article> request=apiService.addArticle(addArticleBody);
        request.enqueue(new Callback<Article>() {
            @Override
            public void onResponse(Call<Article> call, Response<Article> response) {
              // Both outcomes close the dialog opened in uploadPhotos. Success opens
              // SuccessActivity, telling it whether this was an edit, and finishes the host. Any
              // other reply only shows an error, so pressing Next again skips the images already
              // marked uploaded.
              progressDialog.dismiss();
              if(response.isSuccessful()){
                  Intent intent=new Intent(getContext(),SuccessActivity.class);
                  intent.putExtra("is_edit",((AddArticleActivity)getActivity()).isEdit);
                  startActivity(intent);
                  getActivity().finish();
              }else {
                  Toast.makeText(getContext(),R.string.error,LENGTH_SHORT).show();
              }
            }

            @Override
            public void onFailure(Call<Article> call, Throwable t) {
                // A network failure also closes the dialog and leaves the uploaded flags as they
                // are, so a retry sends only the request.
                progressDialog.dismiss();
                Toast.makeText(getContext(),R.string.check_internet_connection,LENGTH_SHORT).show();
            }
        });

    }
    private void uploadPhotos(){
        // Example with three images, only image 1 uploaded before: the counter starts at 1, image
        // 1 raises it to 2 in the loop, and the two transfer completions bring it to 4, which
        // equals size plus one and publishes.
        counter=1;
        progressDialog.setMessage(String.format("%s %d/%d",getString(R.string.uploading_images),counter,articleImageList.size()));
        progressDialog.show();
        for(int i=0;i<articleImageList.size();i++) {
                if (!articleImageList.get(i).getUploaded() || (i == 0 && !thumbnailUploaded)) {
                    // The thumbnail is rebuilt only when image 0 itself changed or its last
                    // thumbnail upload failed. Its upload does not advance the counter and is
                    // tracked by thumbnailUploaded.
                    if (i == 0) {
                        thumbnailUploaded = false;
                        uploadThumbnail();
                    }
                    upload(getFileFromBitmap(articleImageList.get(i).getBitmap()), i, false);

                } else {
                    counter++;
                    progressDialog.setMessage(String.format("%s %d/%d",getString(R.string.uploading_images),counter,articleImageList.size()));
                    // This branch publishes with no transfer at all when every image is uploaded
                    // and the thumbnail is current, for example an edit that changed only the
                    // text.
                    if (counter == articleImageList.size()+1) {
                        progressDialog.setMessage(getString(R.string.publishing_article));
                        prepareDataForSending();
                    }

                }
        }
    }

    /**
     * Returns false at the first image still waiting for upload; an empty list counts as all
     * uploaded.
     */
    boolean isAllUploaded(){
        for(int i=0;i<articleImageList.size();i++){
            if(!articleImageList.get(i).getUploaded()) return false;
        }
        return true;
    }
    private File getFileFromBitmap(Bitmap bitmap){
                // writes the bitmap as JPEG into a cache file
                File file = new File(getContext().getCacheDir(), UUID.randomUUID().toString());
                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
                    byte[] bitmapdata = bos.toByteArray();
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(bitmapdata);
                    fos.flush();
                    fos.close();
                }catch (IOException e)
                {
                    throw new RuntimeException(e);
                }
                return file;
    }

    /**
     * Each call builds its own client and transfer utility. The remote name is a random UUID.
     */
    private void upload(File file, int imagePosition, boolean isThumbnail){

        // Credentials are built on the first upload and reused by every later upload in this
        // fragment instance.
        if (credentials == null) credentials = new CognitoCachingCredentialsProvider(getContext(), new AWSConfiguration(getContext()));
        // The client is tied to the EU_CENTRAL_1 region and also builds the object URL once the
        // transfer completes.
        final AmazonS3 s3client = new AmazonS3Client(credentials, Region.getRegion(Regions.EU_CENTRAL_1));
        TransferUtility transferUtility = TransferUtility.builder().context(getContext()).awsConfiguration(AWSMobileClient.getInstance().getConfiguration()).s3Client(s3client).defaultBucket(S3BucketName).build();
        final String remoteFileName= UUID.randomUUID().toString()+".png";
        TransferObserver transferObserver = transferUtility.upload(remoteFileName, file);
        transferObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only COMPLETED is handled. A thumbnail sets the article's main image URL and its
                // done flag without touching the counter. An image stores its URL, is marked
                // uploaded and advances the counter.
                if (TransferState.COMPLETED == state) {
                    String url=String.valueOf(s3client.getUrl(S3BucketName,remoteFileName));
                    System.out.println(url);
                   if(isThumbnail){
                       thumbnailUploaded=true;
                       ((AddArticleActivity)getActivity()).article.setMainImageUrl(url);
                   }else {
                       counter++;
                       articleImageList.get(imagePosition).setImageUrl(url);
                       articleImageList.get(imagePosition).setUploaded(true);
                       progressDialog.setMessage(String.format("%s %d/%d",getString(R.string.uploading_images),counter,articleImageList.size()));

                   }
                    // Both kinds of completion test the same condition, so whichever of the image
                    // and thumbnail transfers ends last publishes. With two new images, the image
                    // completions take the counter from 1 to 3; if the thumbnail is still running,
                    // its later completion meets the condition and publishes.
                    if (counter == articleImageList.size()+1&&thumbnailUploaded) {
                        progressDialog.setMessage(getString(R.string.publishing_article));
                        prepareDataForSending();
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Float division keeps fractions from truncating to 0. A zero total gives NaN or
                // infinity, which the int cast turns into 0 or Integer.MAX_VALUE, and that value
                // only goes to the log.
                int percentDone = (int) (((float) bytesCurrent / (float) bytesTotal) * 100);

                Log.d("TAG", "ID:" + id + " bytesCurrent: " + bytesCurrent
                        + " bytesTotal: " + bytesTotal + " " + percentDone + "%");
            }
            @Override
            public void onError(int id, Exception ex) {
                ex.printStackTrace();
                // A failed upload ends the round unpublished: the image stays marked for upload
                // (a thumbnail leaves thumbnailUploaded false), so Next sends it again.
                progressDialog.dismiss();
                Toast.makeText(getContext(),R.string.error,LENGTH_SHORT).show();
            }
        });

    }
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
       // Registered in onAttach because a result launcher must be registered before the fragment
       // reaches the started state.
       getContent=registerForActivityResult(new ActivityResultContracts.GetMultipleContents(),
                new ActivityResultCallback<List<Uri>>() {
                    @Override
                    public void onActivityResult(List<Uri> selected) {
                        // An empty pick changes nothing.
                        if (selected.size() == 0) {
                            return;
                        }
                        // An over-cap pick keeps only its first entries. With a cap of 20 and 18
                        // images listed, a pick of five keeps two; with the list full, the sublist
                        // is empty and nothing is added.
                        if (selected.size() + articleImageList.size() > maxImages) {
                            Toast.makeText(getContext(), String.format("%s: %d", getString(R.string.max_images_count), maxImages), LENGTH_SHORT).show();
                            selected = selected.subList(0, maxImages - articleImageList.size());
                            if (selected.size() == 0) return;
                        }
                        selectedUris=selected;
                        for ( int i = 0; i < selectedUris.size(); i++) {
                            final Uri uri = selectedUris.get(i);
                           final ArticleImage articleImage = new ArticleImage();
                            // The id is the index within this pick only, so the same id can appear
                            // again in later picks.
                            articleImage.setId(i);
                            articleImage.setUri(uri);
                            // Each image is decoded on its own, sized for a 600 target, and joins
                            // the list only when ready. Images therefore join in the order their
                            // loads finish, and a load that fails adds nothing.
                            Glide.with(getContext()).asBitmap().load(uri).override(600).error(R.drawable.placeholder).into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    articleImage.setBitmap(resource);
                                    articleImageList.add(articleImage);
                                    articleImageRecyclerViewAdapter.notifyItemInserted(articleImageList.size() - 1);
                                    articleImagesRecyclerView.scrollToPosition(articleImageList.size() - 1);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });
                        }
                    }
                });
    }
    void openGalery(){
      // Opens the multi-select content picker for any image type; the results arrive in the
      // callback registered in onAttach.
      getContent.launch("image/*");
    }
    private void uploadThumbnail(){
        // An image without a URI came from the edited article, so its stored URL is loaded
        // instead. Both branches decode entry 0 as it is at call time, at a 270 target, smaller
        // than the 600 used for picked images, and upload it as the thumbnail.
        if(articleImageList.get(0).getUri()==null){
            Glide.with(getContext()).asBitmap().load(articleImageList.get(0).getImageUrl()).override(270).error(R.drawable.placeholder).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                    upload(getFileFromBitmap(bitmap),0,true);
                }
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });
        }else {
             Glide.with(getContext()).asBitmap().load(articleImageList.get(0).getUri()).override(270).error(R.drawable.placeholder).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    upload(getFileFromBitmap(resource),0,true);
                }
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        }
    }
}
