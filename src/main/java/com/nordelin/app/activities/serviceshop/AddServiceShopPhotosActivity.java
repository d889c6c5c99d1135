/*
 * Collects photos for a service shop from the gallery and lets the user delete, rotate and reorder
 * them by touch. It then uploads each new photo to an S3 bucket and posts the shop body, carrying
 * the resulting image URLs, to the backend. Picked images are decoded by Glide into bitmaps and
 * appended to articleImageList, which backs the adapter. On Next, uploadPhotos counts images that
 * are already uploaded on the spot and starts one S3 transfer for each of the others. Each
 * completion raises the shared counter, and whichever step brings it to the list size plus one
 * calls prepareDataForSending. In edit mode the list is seeded from the incoming body, with every
 * image marked uploaded.
 */
package com.nordelin.app.activities.serviceshop;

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
import com.nordelin.app.models.requests.AddServiceShopBody;
import com.nordelin.app.models.service.ServiceShop;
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

public class AddServiceShopPhotosActivity extends BaseActivity {
    AppCompatImageView testImage;
    AppCompatButton buttonAdd, buttonNext;
    RecyclerView articleImagesRecyclerView;
    /**
     * Images in display order. Index 0 supplies the shop's main image URL, and each upload writes
     * its URL back into this list by index.
     */
    List<ArticleImage> articleImageList = new ArrayList<>();
    ArticleImageRecyclerViewAdapter articleImageRecyclerViewAdapter;
    ActivityResultLauncher<String> mGetContent;
    /**
     * Gallery picks are trimmed so the list never grows past this count.
     */
    int maxImages = 15;
    List<Uri> selectedUris = new ArrayList<>();
    ProgressDialog progressDialog;
    /**
     * Progress count shared by uploadPhotos and the transfer callbacks; whichever step makes it
     * equal articleImageList.size() + 1 starts the send.
     */
    int counter = 0;
    /**
     * Used as the transfer's default bucket and again to build the URL of each uploaded key.
     */
    String S3BucketName = "cargetarticles";
    // Short-lived keys from the identity pool in res/raw/awsconfiguration.json, shared by this screen's uploads.
    CognitoCachingCredentialsProvider credentials;
    /**
     * Read from the is_edit extra. True seeds the list from the body's images and picks the
     * "updated" success message over "created".
     */
    Boolean isEdit;
    /**
     * Taken from the service extra. It must be non-null by the time Next is pressed, because the
     * upload steps write the main image URL into its ServiceShop.
     */
    AddServiceShopBody addServiceShopBody;
    AppCompatImageView backIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_service_shop_photos);
        buttonAdd = findViewById(R.id.buttonAdd);
        articleImagesRecyclerView = findViewById(R.id.photosRecyclerView);
        testImage = findViewById(R.id.testImage);
        backIcon = findViewById(R.id.backIcon);


        isEdit = getIntent().getBooleanExtra("is_edit", false);
        addServiceShopBody = (AddServiceShopBody) getIntent().getSerializableExtra("service");
        progressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
        // The user cannot close the dialog; only the send callbacks and the upload error callback
        // dismiss it.
        progressDialog.setCancelable(false);

        CustomClickListener deleteClickListener = new CustomClickListener() {
            @Override
            public void onItemClick(int position) {
                // Removes the item at the tapped adapter position. Later items shift down one
                // index, and the notify call animates that shift.
                articleImageList.remove(position);
                articleImageRecyclerViewAdapter.notifyItemRemoved(position);
            }
        };

        CustomClickListener rotateClickListener = new CustomClickListener() {
            @Override
            public void onItemClick(int position) {
                // Each tap turns the bitmap a further 90 degrees clockwise, so width and height
                // swap: 600x400 becomes 400x600. An image of the shop being edited has only its URL
                // until the list has loaded its bitmap, so there is nothing to rotate yet.
                if (articleImageList.get(position).getBitmap() == null) {
                    return;
                }
                Matrix matrix = new Matrix();
                matrix.postRotate(90);

                // Builds a new bitmap from the whole source drawn through the matrix; the final
                // true turns on filtering so the rotated pixels are smoothed.
                Bitmap rotatedBitmap = Bitmap.createBitmap(articleImageList.get(position).getBitmap(),
                        0,
                        0,
                        articleImageList.get(position).getBitmap().getWidth(),
                        articleImageList.get(position).getBitmap().getHeight(),
                        matrix, true);

                // A rotated image has to be uploaded again
                articleImageList.get(position).setBitmap(rotatedBitmap);
                articleImageList.get(position).setUploaded(false);
                articleImageRecyclerViewAdapter.notifyItemChanged(position);
            }
        };

        articleImageRecyclerViewAdapter = new ArticleImageRecyclerViewAdapter(
                getApplicationContext(),
                articleImageList,
                deleteClickListener,
                rotateClickListener);

        articleImagesRecyclerView.setAdapter(articleImageRecyclerViewAdapter);

        // ItemMoveCallback is wired through ItemTouchHelper so list items can be moved by touch.
        ItemMoveCallback callback = new ItemMoveCallback(articleImageRecyclerViewAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(articleImagesRecyclerView);

        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGalery();
            }
        });

        buttonNext = findViewById(R.id.buttonNext);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uploading only starts with at least one image; otherwise a toast asks for
                // images.
                if (articleImageList.size() > 0) {
                    uploadPhotos();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.add_images, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Registered in onCreate because a result launcher has to be registered before the
        // activity starts. openGalery launches it.
        mGetContent = registerForActivityResult(new ActivityResultContracts.GetMultipleContents(),
                new ActivityResultCallback<List<Uri>>() {
                    @Override
                    public void onActivityResult(List<Uri> uris) {
                        // An empty list comes back when the picker returns no selection, for
                        // example after a cancel.
                        if (uris.size() == 0) {
                            return;
                        }

                        // Keep only as many images as still fit under the limit
                        if (articleImageList.size() + uris.size() > maxImages) {
                            Toast.makeText(getApplicationContext(),
                                    String.format("%s: %d", getString(R.string.max_images_count), maxImages),
                                    Toast.LENGTH_SHORT)
                                    .show();

                            // With 12 images already listed and 5 picked, 12 + 5 = 17 exceeds 15,
                            // so subList(0, 3) keeps the first 3. With 15 already listed, the
                            // sublist is empty and nothing is added.
                            uris = uris.subList(0, maxImages - articleImageList.size());
                            if (uris.size() == 0) {
                                return;
                            }
                        }

                        selectedUris = uris;

                        for (int i = 0; i < selectedUris.size(); i++) {
                            Uri uri = selectedUris.get(i);
                            ArticleImage articleImage = new ArticleImage();
                            // The id is the index within this pick batch, so ids start again at 0
                            // on every pick.
                            articleImage.setId(i);
                            articleImage.setUri(uri);

                            // Each load runs asynchronously, and override(600) bounds the decoded
                            // bitmap to a 600 by 600 target. An item joins the list only in
                            // onResourceReady, so list order follows load completion, and a load
                            // that fails adds nothing.
                            Glide
                                    .with(getApplicationContext())
                                    .asBitmap()
                                    .load(uri)
                                    .override(600)
                                    .error(R.drawable.placeholder)
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            articleImage.setBitmap(resource);
                                            // New items always go at the end, so the inserted
                                            // position and the scroll target are both the last
                                            // index.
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

        if (isEdit) {
            // Replaces the list with the body's images and hands it to the adapter through
            // setData. These images arrive with URLs and no bitmap.
            articleImageList = addServiceShopBody.getImages();
            for (int i = 0; i < articleImageList.size(); i++) {
                // Marked uploaded so uploadPhotos reuses their existing URLs instead of uploading
                // them again.
                articleImageList.get(i).setUploaded(true);
            }
            articleImageRecyclerViewAdapter.setData(articleImageList);
        }

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The loop runs to the end before any transfer completes, so images that are already uploaded
     * are counted first. Example with 3 images where the first two are uploaded: counter goes 1,
     * 2, 3 in the loop, and the third upload's completion makes it 4 = 3 + 1, which sends the
     * body. If every image is uploaded, the loop's last pass reaches size + 1 and sends directly.
     */
    private void uploadPhotos() {
        // counter starts at 1 and reaches size + 1 once every image is uploaded
        counter = 1;
        progressDialog.setMessage(String.format("%s %d/%d", getString(R.string.uploading_images), counter, articleImageList.size()));
        progressDialog.show();

        for (int i = 0; i < articleImageList.size(); i++) {
            if (articleImageList.get(i).getUploaded()) {
                // An uploaded first image is the main image as it is; a new one sets it when its
                // upload completes.
                if (i == 0) {
                    addServiceShopBody.getServiceShop().setMainImageUrl(articleImageList.get(0).getImageUrl());
                }
                counter++;
                progressDialog.setMessage(String.format("%s %d/%d", getString(R.string.uploading_images), counter, articleImageList.size()));
                if (counter == articleImageList.size() + 1) {
                    prepareDataForSending();
                }
            } else {
                // The index passed here is where the completion callback later writes the URL, so
                // the list must keep its order until the uploads finish.
                upload(getFileFromBitmap(articleImageList.get(i).getBitmap()), i);
            }
        }
    }

    /**
     * Writes the bitmap as a PNG into the app cache directory, naming the file with the current
     * time in milliseconds. PNG is lossless, so the quality argument of 0 has no effect. An
     * IOException is rethrown unchecked and leaves uploadPhotos.
     */
    private File getFileFromBitmap(Bitmap bitmap) {
        File file = new File(getCacheDir(), String.valueOf(new Date().getTime()));

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();

            return file;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The list is attached in its current order, with every item now holding an image URL, and the
     * body is posted.
     */
    private void prepareDataForSending() {
        addServiceShopBody.setImages(articleImageList);
        addServiceShop();
    }

    /**
     * Retrofit delivers these callbacks on the main thread, so they can touch the dialog and
     * views. On success the returned service id and country code are stored in preferences and
     * MainActivity is started; this activity is not finished. A non-2xx reply goes to
     * BaseActivity's parseErrorResponse, and a transport failure shows the connection toast.
     */
    private void addServiceShop() {
        new RetrofitFactory().makeApiService().addServiceShop(addServiceShopBody).enqueue(new Callback<ServiceShop>() {
            @Override
            public void onResponse(Call<ServiceShop> call, Response<ServiceShop> response) {
                progressDialog.dismiss();

                if (response.isSuccessful()) {
                    PreferenceUtils.setServiceShopId(getApplicationContext(), response.body().getServiceId().intValue());
                    PreferenceUtils.setCountryCode(getApplicationContext(), response.body().getCountryCode());
                    if(isEdit){
                        Toast.makeText(getApplicationContext(), R.string.profile_updated_successfully, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.profile_created_successfully, Toast.LENGTH_SHORT).show();
                    }

                    Intent intent = new Intent(AddServiceShopPhotosActivity.this, MainActivity.class);
                    startActivity(intent);
                } else {
                    parseErrorResponse(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<ServiceShop> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.check_internet_connection, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The credentials provider is created on the first call and reused afterwards. A new S3 client
     * and TransferUtility are built for every image.
     */
    private void upload(File file, int position) {
        if (credentials == null) credentials = new CognitoCachingCredentialsProvider(
                getApplicationContext(),
                new AWSConfiguration(getApplicationContext()));

        AmazonS3 s3client = new AmazonS3Client(credentials, Region.getRegion(Regions.EU_CENTRAL_1));

        TransferUtility transferUtility =
                TransferUtility.builder()
                        .context(getApplicationContext())
                        .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                        .s3Client(s3client)
                        .defaultBucket(S3BucketName)
                        .build();

        // The object key is the current time in milliseconds followed by .png, and the same key is
        // used to build the public URL on completion.
        final String remoteName = Long.toString(new Date().getTime()) + ".png";
        TransferObserver uploadObserver = transferUtility.upload(remoteName, file);

        uploadObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                if (TransferState.COMPLETED == state) {
                    // getUrl builds the object's URL from the bucket name and the key; the result
                    // is stored on the image and, for index 0, on the shop.
                    String imageUrl = String.valueOf(s3client.getUrl(S3BucketName, remoteName));
                    System.out.println(imageUrl);
                    // Each completion adds one, so the body is sent by whichever transfer finishes
                    // last, in any order.
                    counter++;
                    articleImageList.get(position).setImageUrl(imageUrl);
                    articleImageList.get(position).setUploaded(true);
                    progressDialog.setMessage(String.format("%s %d/%d", getString(R.string.uploading_images), counter, articleImageList.size()));

                    // The first image becomes the shop's main image; one uploaded before sets it in
                    // uploadPhotos.
                    if (position == 0) {
                        addServiceShopBody.getServiceShop().setMainImageUrl(imageUrl);
                    }

                    if (counter == articleImageList.size() + 1) {
                        progressDialog.setMessage(getString(R.string.publishing_profile));
                        prepareDataForSending();
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // 512 of 2048 bytes gives 25%. When bytesTotal is 0 the float division gives NaN,
                // which casts to 0.
                float percentageF = ((float) bytesCurrent / (float) bytesTotal) * 100;
                int percentage = (int) percentageF;

                Log.d("TAG", "ID:" + id + " bytesCurrent: " + bytesCurrent
                        + " bytesTotal: " + bytesTotal + " " + percentage + "%");
            }

            @Override
            public void onError(int id, Exception ex) {
                // The body is not sent without every image, so the dialog closes and Next can try
                // again.
                ex.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens the system picker filtered to images; the chosen URIs arrive in the mGetContent
     * callback.
     */
    void openGalery() {
        mGetContent.launch("image/*");
    }
}
