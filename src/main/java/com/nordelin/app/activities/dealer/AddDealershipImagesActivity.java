/*
 * Lets a dealer pick, reorder, rotate and delete up to fifteen photos for a dealership profile,
 * then uploads the new ones to an S3 bucket and sends the profile body with the image list to the
 * server. onCreate wires the image list adapter, a drag helper and a multi-image gallery picker;
 * in edit mode it shows the images already on the passed body, marked as uploaded. Next runs
 * uploadPhotos, which counts already uploaded entries right away and starts one transfer for each
 * other entry. Every finished entry bumps the shared counter, and when it reaches size+1 the body
 * is posted through addDealer. The URL of entry 0 becomes the dealership's main image, and a
 * successful reply stores the country code and dealer id in preferences before opening
 * MainActivity.
 */
package com.nordelin.app.activities.dealer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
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
import com.nordelin.app.activities.MainActivity;
import com.nordelin.app.activities.helper.BaseActivity;
import com.nordelin.app.adapters.ArticleImageRecyclerViewAdapter;
import com.nordelin.app.adapters.ItemMoveCallback;
import com.nordelin.app.adapters.interfaces.CustomClickListener;
import com.nordelin.app.models.article.ArticleImage;
import com.nordelin.app.models.dealer.Dealership;
import com.nordelin.app.models.requests.AddDealershipBody;
import com.nordelin.app.network.RetrofitFactory;
import com.nordelin.app.util.PreferenceUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddDealershipImagesActivity extends BaseActivity{

    AppCompatButton buttonNext;
    AppCompatButton buttonAdd;
    RecyclerView articleImagesRecyclerView;
    ArticleImageRecyclerViewAdapter articleImageRecyclerViewAdapter;
    /**
     * Backs the adapter and is the order that gets sent; in edit mode onCreate swaps it for the
     * body's own list, which the listeners then see because they read this field.
     */
    List<ArticleImage> articleImageList=new ArrayList<>();
    /**
     * Cap on images in the list, enforced when the picker returns.
     */
    int maxImages=15;
    List<Uri> selectedUris=new ArrayList<>();
    ActivityResultLauncher<String> getContent;
    ProgressDialog progressDialog;
    /**
     * Starts at 1 in uploadPhotos so the dialog reads "1/N" at first; it is bumped once per
     * uploaded or finished entry, so all N are done when it equals N+1.
     */
    int counter=0;
    String S3BucketName="cargetarticles";
    // Short-lived keys from the identity pool in res/raw/awsconfiguration.json, shared by this screen's uploads.
    CognitoCachingCredentialsProvider credentials;
    /**
     * Profile body from the previous screen under the "dealer" extra; it carries the image list
     * and the main image URL to the server.
     */
    AddDealershipBody addDealershipBody;
    /**
     * True when editing an existing profile, which preloads its images and picks the success
     * message.
     */
    Boolean isEdit;

    AppCompatImageView testImage;
    AppCompatImageView backIcon;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dealership_images);


        buttonAdd=findViewById(R.id.buttonAdd);
        articleImagesRecyclerView=findViewById(R.id.photosRecyclerView);


        testImage=findViewById(R.id.testImage);
        backIcon=findViewById(R.id.backIcon);

        addDealershipBody=(AddDealershipBody) getIntent().getSerializableExtra("dealer");
        isEdit=getIntent().getBooleanExtra("is_edit",false);

        progressDialog=new ProgressDialog(this,R.style.MyAlertDialogStyle);
        progressDialog.setCancelable(false);

        // Delete only drops the entry from the list; anything already in the bucket is left as it
        // is.
        CustomClickListener deleteClickListener=new CustomClickListener() {
            @Override
            public void onItemClick(int position) {
                articleImageList.remove(position);
                articleImageRecyclerViewAdapter.notifyItemRemoved(position);
            }
        };


        CustomClickListener editClickListener=new CustomClickListener() {
            @Override
            public void onItemClick(int position) {
                // An image from the profile has only its URL until the list has loaded its bitmap,
                // so there is nothing to rotate yet.
                if(articleImageList.get(position).getBitmap()==null)return;
                // A positive angle turns the image a quarter turn clockwise on each tap, so four
                // taps bring it back.
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                Bitmap rotatedBitmap = Bitmap.createBitmap(articleImageList.get(position).getBitmap(), 0, 0, articleImageList.get(position).getBitmap().getWidth(), articleImageList.get(position).getBitmap().getHeight(), matrix, true);


                articleImageList.get(position).setBitmap(rotatedBitmap);
                // The rotated pixels differ from any stored copy, so the entry is uploaded again
                // on Next.
                articleImageList.get(position).setUploaded(false);

                articleImageRecyclerViewAdapter.notifyItemChanged(position);
            }
        };




        articleImageRecyclerViewAdapter=new ArticleImageRecyclerViewAdapter(getApplicationContext(),articleImageList,deleteClickListener,editClickListener);
        articleImagesRecyclerView.setAdapter(articleImageRecyclerViewAdapter);

        // Lets the user drag entries to reorder them, and the order decides which image is first
        // and thus the main one.
        ItemMoveCallback itemMoveCallback = new ItemMoveCallback(articleImageRecyclerViewAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemMoveCallback);
        itemTouchHelper.attachToRecyclerView(articleImagesRecyclerView);

        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            openGalery();
            }
        });


        buttonNext=findViewById(R.id.buttonNext);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(articleImageList.size()>0){
                    uploadPhotos();
                }else {
                    Toast.makeText(getApplicationContext(),R.string.add_images,Toast.LENGTH_SHORT).show();
                }
            }
        });



        // GetMultipleContents returns the picked content URIs, or an empty list when the picker is
        // cancelled, which returns at once.
        getContent = registerForActivityResult(new ActivityResultContracts.GetMultipleContents(), new ActivityResultCallback<List<Uri>>() {
            @Override
            public void onActivityResult(List<Uri> uris) {
                if(uris.size()==0){
                    return;
                }
                // Keeps only as many picks as fit: with 12 images and 5 picked, 17 > 15, so the
                // first 3 are kept; with 15 already, the sublist is empty and nothing is added.
                if(articleImageList.size()+uris.size()>maxImages){
                    Toast.makeText(getApplicationContext(),String.format("%s: %d",getString(R.string.max_images_count),maxImages),Toast.LENGTH_SHORT).show();
                    uris=uris.subList(0,maxImages-articleImageList.size());

                    if(uris.size()==0)return;
                }
                selectedUris=uris;

                for (int i = 0; i<selectedUris.size(); i++){
                    Uri uri=selectedUris.get(i);
                    ArticleImage articleImage=new ArticleImage();

                    // Ids restart at 0 on each pick, so they only number entries within one batch.
                    articleImage.setId(i);
                    articleImage.setUri(uri);


                    // Each image is scaled by Glide with override(600), falling back to the
                    // placeholder on error; it joins the list only once its bitmap arrives, so the
                    // list grows in the order loads complete.
                    Glide.with(getApplicationContext()).asBitmap().load(uri).override(600).error(R.drawable.placeholder)
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource , @Nullable Transition<? super Bitmap> transition) {
                                    articleImage.setBitmap(resource);
                                    articleImageList.add(articleImage);

                                    articleImageRecyclerViewAdapter.notifyItemInserted(articleImageList.size()-1);

                                    articleImagesRecyclerView.scrollToPosition(articleImageList.size()-1);

                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }


                            });

                }
            }
        });



        // Images saved on the profile are treated as uploaded, so Next reuses their URLs instead
        // of sending them again.
        if(isEdit){
            articleImageList=addDealershipBody.getImages();
            for (int i = 0; i< articleImageList.size(); i++){
                articleImageList.get(i).setUploaded(true);
            }

            articleImageRecyclerViewAdapter.setData(articleImageList);
        }


        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            finish();
            }
        });
    }

    private void uploadPhotos() {
        counter=1;


        // Resets the counter on each press, so a retry after an error counts from the start.
        progressDialog.setMessage(String.format("%s %d/%d",getString(R.string.uploading_images),counter,  articleImageList.size()));
        progressDialog.show();


        // Already uploaded entries are counted at once, while the others start transfers whose
        // callbacks add to the same counter later.
        for (int i = 0; i< articleImageList.size(); i++){
            if( articleImageList.get(i).getUploaded()){
                // An uploaded first image is the main image as it is; a new one sets it when its
                // upload completes.
                if(i==0){
                    addDealershipBody.getDealership().setMainImageUrl(articleImageList.get(0).getImageUrl());
                }

                counter++;
                progressDialog.setMessage(String.format("%s %d/%d",getString(R.string.uploading_images),counter,  articleImageList.size()));


                // Reached inside the loop only when no upload is pending, for example an unchanged
                // edit, so the body is sent without any transfer.
                if(counter== articleImageList.size()+1){
                    prepareDataForSending();

                }
            }else {
                // Pending entries are written to a PNG file first, because the transfer utility
                // uploads from a file.
                upload(getFileFromBitmap(articleImageList.get(i).getBitmap()),i);
            }



        }

    }

    /**
     * Writes the bitmap as lossless PNG into the app cache dir, named by the current time in
     * milliseconds, and returns that file; an I/O failure is rethrown unchecked.
     */
    private File getFileFromBitmap(Bitmap bitmap) {
        File outputDir = getCacheDir();


        File outputFile = new File(outputDir, String.valueOf(new Date().getTime()));
        try
        {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, stream);
            byte[] bitmapdata = stream.toByteArray();

            FileOutputStream fos = new FileOutputStream(outputFile);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (IOException e)
        {
            throw new RuntimeException(e);
        }
        return outputFile;
    }

    /**
     * Puts the finished list, with every entry holding its URL, on the body before posting, so the
     * server gets the user's current order.
     */
    private void prepareDataForSending() {

        addDealershipBody.setImages(articleImageList);

        addDealer();


    }

    private void addDealer(){

        // Posts the body asynchronously through Retrofit; each branch below closes the progress
        // dialog.
        new RetrofitFactory().makeApiService().addDealership(addDealershipBody).enqueue(new Callback<Dealership>() {
            @Override
            public void onResponse(Call<Dealership> call, Response<Dealership> response) {

                if(response.isSuccessful()){
                    progressDialog.dismiss();
                    // The returned dealership supplies the country code and dealer id kept in
                    // preferences for later screens.
                    PreferenceUtils.setCountryCode(getApplicationContext(),response.body().getCountryCode());
                    PreferenceUtils.setDealerId(getApplicationContext(),response.body().getDealerId().intValue());
                    if(isEdit){
                        Toast.makeText(getApplicationContext(),R.string.profile_updated_successfully,Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(getApplicationContext(),R.string.profile_created_successfully,Toast.LENGTH_SHORT).show();
                    }

                    Intent intent=new Intent(AddDealershipImagesActivity.this, MainActivity.class);
                    startActivity(intent);
                }else {
                    progressDialog.dismiss();
                    // Hands a non-2xx reply to parseErrorResponse from BaseActivity to show its
                    // error.
                    parseErrorResponse(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<Dealership> call, Throwable t) {
                progressDialog.dismiss();
                // onFailure means no HTTP reply came back at all, so the user sees a connection
                // message.
                Toast.makeText(getApplicationContext(),R.string.check_internet_connection,Toast.LENGTH_SHORT).show();
            }
        });

    }



    private void upload(File file, int position) {

        // The credentials provider is built once from the bundled AWS configuration and then
        // reused by every later upload from this screen.
        if (credentials == null) credentials = new CognitoCachingCredentialsProvider(getApplicationContext(), new AWSConfiguration(getApplicationContext()));

        // A fresh S3 client and transfer utility are built for each file, both fixed to the EU
        // central region and the bucket named in S3BucketName.
        AmazonS3 s3client = new AmazonS3Client(credentials, Region.getRegion(Regions.EU_CENTRAL_1));

        TransferUtility transferUtility =
                TransferUtility.builder()
                        .context(getApplicationContext())
                        .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                        .s3Client(s3client)
                        .defaultBucket(S3BucketName)
                        .build();

        // The object key is the current time in milliseconds plus ".png", and the same key builds
        // the public URL when the transfer completes.
        String remoteFileName=Long.toString(new Date().getTime());

        TransferObserver uploadObserver =
                transferUtility.upload(
                        remoteFileName+".png",
                        file);

        // Attach a listener to the observer to get state update and progress notifications
        uploadObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only COMPLETED is handled; the other states just wait, and a failure lands in
                // onError.
                if (TransferState.COMPLETED == state) {
                    // Handle a completed upload.

                    String imageUrl= String.valueOf(s3client.getUrl(S3BucketName,remoteFileName+".png"));
                    System.out.println(imageUrl);

                    // Callbacks may finish in any order, but each one adds one to the count, so
                    // the last finished entry is the one that posts the body.
                    counter++;

                    // Stores the URL by index taken when the upload started, so the list must not
                    // be reordered while uploads run, and the dialog is not cancelable.
                    articleImageList.get(position).setImageUrl(imageUrl);
                    articleImageList.get(position).setUploaded(true);

                    progressDialog.setMessage(String.format("%s %d/%d",getString(R.string.uploading_images),counter, articleImageList.size()));

                    // Only the entry at index 0 sets the main image; an entry 0 uploaded before
                    // sets it in uploadPhotos.
                    if(position==0){
                        addDealershipBody.getDealership().setMainImageUrl(imageUrl);
                    }

                    if(counter== articleImageList.size()+1){
                        // Switches the dialog text from the image count to the publishing message
                        // before the body is posted.
                        progressDialog.setMessage(getString(R.string.publishing_profile));
                        prepareDataForSending();
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long current, long total) {
                // Gives the share of bytes sent for the log only: 512 of 2048 bytes gives 25%.
                float percentDonef = ((float) current / (float) total) * 100;
                int percentDone = (int) percentDonef;

                Log.d("TAG", "ID:" + id + " bytesCurrent: " + current
                        + " bytesTotal: " + total + " " + percentDone + "%");
            }

            @Override
            public void onError(int id, Exception ex) {
                // The body is not sent without every image, so the dialog closes and Next can try
                // again.
                ex.printStackTrace();
                // Entries that already finished keep their uploaded flag and URL, so pressing Next
                // again only sends the rest.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(),R.string.error,Toast.LENGTH_SHORT).show();
            }

        });
    }




    void openGalery(){
        // Opens the system picker limited to image MIME types; the result arrives in the callback
        // registered in onCreate.
        getContent.launch("image/*");
    }
}
