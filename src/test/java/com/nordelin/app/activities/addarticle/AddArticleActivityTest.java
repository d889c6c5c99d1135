/*
 * Drives the article wizard page by page as a user would, then checks what reaches the backend and
 * its S3 store. step waits for a page and next presses its Next button and idles the looper. jpeg
 * and photos make one-colour photos, pickPhotos answers the photo picker with them, and drag moves
 * rows in the photo list. colourAt, sameColour and loaded compare colours read from S3 objects and
 * image views. The tests cover each page's checks, price parsing, a failed brand load, publishing,
 * a failed upload and its retry, editing an article's photos, a photo still downloading while
 * dragged, and the photo count limits.
 */
package com.nordelin.app.activities.addarticle;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import com.google.gson.JsonObject;
import com.nordelin.app.AppTest;
import com.nordelin.app.R;
import com.nordelin.app.activities.MainActivity;
import com.nordelin.app.activities.articles.ArticleDetailsActivity;
import com.nordelin.app.activities.articles.Steps;
import com.nordelin.app.activities.createaccount.SelectCountryCityActivity;
import com.nordelin.app.models.article.ArticleImage;
import com.nordelin.app.models.response.ArticleDetails;
import com.nordelin.app.network.RetrofitFactory;
import com.nordelin.app.util.Helper;
import com.nordelin.app.util.PreferenceUtils;
import com.nordelin.backend.S3;
import com.nordelin.backend.Users;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The four-step wizard that adds or edits an article, its photos on S3, and the success screen. */
public class AddArticleActivityTest extends AppTest {

    /** The wizard's step (0 to 3) once it shows. */
    static View step(AddArticleActivity wizard, int step) {
        // A page is ready only when the pager shows it and its fragment, tagged "f" plus the
        // position, has a view. Typing and clicks then go to the page that is on screen.
        idleUntil(() -> {
            Fragment page = wizard.getSupportFragmentManager().findFragmentByTag("f" + step);
            return wizard.viewPager.getCurrentItem() == step && page != null && page.getView() != null;
        });
        return wizard.getSupportFragmentManager().findFragmentByTag("f" + step).getView();
    }

    static void type(View step, int id, String text) {
        ((EditText) step.findViewById(id)).setText(text);
    }

    /**
     * Next either moves the pager on or shows a refusing toast; idling the main looper lets either
     * happen before the caller checks.
     */
    static void next(View step) {
        step.findViewById(R.id.buttonNext).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** A 400 x 300 photo of one colour. */
    static byte[] jpeg(int color) {
        // The sides are 400 by 300, so a rotation shows as swapped sides. The single flat colour
        // means any pixel tells which photo it is.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90 shifts the colour slightly, which is why colours are compared with
        // sameColour rather than for equality.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Photos of one colour each, as files the system picker would hand over. */
    static List<Uri> photos(int... colors) throws IOException {
        List<Uri> uris = new ArrayList<>();
        for (int color : colors) {
            // Each photo is written to a temp file and handed over as a file URI.
            File file = File.createTempFile("photo", ".jpg");
            Files.write(file.toPath(), jpeg(color));
            uris.add(Uri.fromFile(file));
        }
        return uris;
    }

    /** The photo step's add button, answered by the system picker with these photos. */
    void pickPhotos(AddArticleActivity wizard, View photoStep, List<Uri> uris) {
        // Add starts a GET_CONTENT request, which Robolectric records instead of opening a picker.
        photoStep.findViewById(R.id.buttonAdd).performClick();
        Intent request = nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        // All photos go back in one ClipData: the first creates it and the rest are added as
        // items. uris must not be empty, since get(0) would throw.
        ClipData clip = ClipData.newRawUri("photos", uris.get(0));
        for (Uri uri : uris.subList(1, uris.size())) {
            clip.addItem(new ClipData.Item(uri));
        }
        Intent result = new Intent();
        result.setClipData(clip);
        // receiveResult delivers the answer to the wizard as the result of that exact request.
        shadowOf(wizard).receiveResult(request, Activity.RESULT_OK, result);
    }

    static RecyclerView photoList(View photoStep) {
        return photoStep.findViewById(R.id.photosRecyclerView);
    }

    /** Long-presses the row and drags it over the other row's place. */
    static void drag(RecyclerView list, int from, int to) {
        // Both rows must be laid out; otherwise findViewHolderForAdapterPosition returns null and
        // this line throws.
        View row = list.findViewHolderForAdapterPosition(from).itemView;
        View target = list.findViewHolderForAdapterPosition(to).itemView;
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // past the target's middle, so the dragged row passes its edge
        float targetY = y + (target.getTop() + target.getHeight() / 2f - y) * 1.5f;
        // For a row with top 0 and height 100 above a target with top 100, y is 50 and the
        // target's middle is 150, so targetY is 50 + 100 × 1.5 = 200. Every event shares this down
        // time so that together they form one gesture.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding still past the long-press timeout, with 200 ms to spare, starts the drag before
        // any movement.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        // Twenty moves of 20 ms each walk the row to targetY in equal steps, giving the list time
        // to swap rows as the edge is crossed.
        for (int i = 1; i <= 20; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x,
                    y + (targetY - y) * i / 20, 0));
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, targetY, 0));
        // A second of idle lets the drop and the rows' settle animation finish before the caller
        // reads the order.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void eachStepRefusesWhatIsMissingBackGoesOneStepAndPhotosAreEdited() throws Exception {
        // As a guest, the articles tab's add button shows a dialog with a login button instead of
        // opening the wizard.
        PreferenceUtils.setGuest(app(), true);
        MainActivity guest = start(MainActivity.class);
        guest.getSupportFragmentManager().findFragmentByTag("f0").getView().findViewById(R.id.buttonAddArticle).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.buttonLogin));
        PreferenceUtils.setGuest(app(), false);
        signIn("ana");

        MainActivity main = start(MainActivity.class);
        main.getSupportFragmentManager().findFragmentByTag("f0").getView().findViewById(R.id.buttonAddArticle).performClick();
        AddArticleActivity wizard = follow(AddArticleActivity.class);
        View first = step(wizard, 0);
        // With nothing filled in, each Next is refused by a toast naming the first missing field:
        // city, then title, then price, then description.
        next(first);
        assertEquals(wizard.getString(R.string.select_city), toast());
        Steps.pick(wizard, first.findViewById(R.id.cityView), SelectCountryCityActivity.class, R.id.countryRecyclerView, "tuz");
        next(first);
        assertEquals(wizard.getString(R.string.enter_article_title), toast());
        type(first, R.id.titleET, "Brenna Bolt 2.0");
        next(first);
        assertEquals(wizard.getString(R.string.enter_vehicle_price), toast());
        type(first, R.id.priceET, "15000");
        next(first);
        assertEquals(wizard.getString(R.string.enter_short_desc), toast());
        type(first, R.id.descriptionET, "One owner");
        next(first);

        View second = step(wizard, 1);
        // The second page refuses in the same way, brand first and then model.
        next(second);
        assertEquals(wizard.getString(R.string.select_brand), toast());
        Steps.pick(wizard, second.findViewById(R.id.brandView), SelectBrandModelActivity.class, R.id.brandsRecyclerView, "bren");
        next(second);
        assertEquals(wizard.getString(R.string.select_model), toast());
        Steps.pick(wizard, second.findViewById(R.id.modelView), SelectBrandModelActivity.class, R.id.brandsRecyclerView, "bolt");
        type(second, R.id.kilometersET, "50");
        type(second, R.id.kilowatsET, "110");
        type(second, R.id.productionYearET, "2018");
        type(second, R.id.engineSizeET, "30");
        next(second);
        // Engine size is checked before kilometres: with both too small, the engine message shows
        // first; only after 1968 passes is 50 kilometres refused.
        assertEquals(wizard.getString(R.string.engine_size_min_message), toast());
        type(second, R.id.engineSizeET, "1968");
        next(second);
        assertEquals(wizard.getString(R.string.kilometers_min_message), toast());
        type(second, R.id.kilometersET, "80000");
        next(second);
        step(wizard, 2);
        // Back from a later page returns one page rather than leaving the wizard, and the earlier
        // second-page view still answers Next.
        wizard.onBackPressed();
        step(wizard, 1);
        next(second);

        next(step(wizard, 2));
        View photos = step(wizard, 3);
        next(photos);
        assertEquals(wizard.getString(R.string.add_images), toast());
        pickPhotos(wizard, photos, photos(Color.RED, Color.GREEN, Color.BLUE));
        RecyclerView list = photoList(photos);
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        AddArticlePhotosFragment photoStep = (AddArticlePhotosFragment) wizard.getSupportFragmentManager().findFragmentByTag("f3");
        // Photos start in picked order: red, green, blue. The green pixel is kept to follow that
        // photo through the edits.
        int second0 = photoStep.articleImageList.get(1).getBitmap().getPixel(10, 10);
        // Dragging the first row over the second swaps them, so green becomes first.
        drag(list, 0, 1);
        assertEquals(second0, photoStep.articleImageList.get(0).getBitmap().getPixel(10, 10));
        Bitmap before = photoStep.articleImageList.get(2).getBitmap();
        // Rotating the third photo swaps the bitmap's sides, so 400 × 300 becomes 300 × 400.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imageRotate).performClick();
        Bitmap rotated = photoStep.articleImageList.get(2).getBitmap();
        assertEquals(before.getWidth(), rotated.getHeight());
        assertEquals(before.getHeight(), rotated.getWidth());
        // Deleting the second row, now red, leaves green first and blue second.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageDelete).performClick();
        assertEquals(2, photoStep.articleImageList.size());
        assertEquals(second0, photoStep.articleImageList.get(0).getBitmap().getPixel(10, 10));
        // Going back to the specifications page must not add its rows again: the list still holds
        // 25.
        wizard.onBackPressed();
        RecyclerView specifications = step(wizard, 2).findViewById(R.id.specificationsRecyclerView);
        assertEquals("each specification once", 25, specifications.getAdapter().getItemCount());
    }

    @Test
    public void aPriceThatIsNoNumberIsRefused() {
        signIn("ana");
        // The user is made a company with a dealer id before the test uses the rent and leasing
        // price fields.
        PreferenceUtils.setIsCompany(app(), true);
        PreferenceUtils.setDealerId(app(), 5);
        AddArticleActivity wizard = start(AddArticleActivity.class);
        View first = step(wizard, 0);
        Steps.pick(wizard, first.findViewById(R.id.cityView), SelectCountryCityActivity.class, R.id.countryRecyclerView, "tuz");
        type(first, R.id.titleET, "Brenna Bolt 2.0");
        type(first, R.id.descriptionET, "One owner");
        // A lone dot is not a number, so the sale price is refused as if it were empty; the rent
        // price is checked the same way.
        type(first, R.id.priceET, ".");
        next(first);
        assertEquals(wizard.getString(R.string.enter_vehicle_price), toast());
        first.findViewById(R.id.buttonRent).performClick();
        type(first, R.id.rentPriceET, ".");
        next(first);
        assertEquals(wizard.getString(R.string.enter_vehicle_price_rent), toast());
        first.findViewById(R.id.buttonLeasing).performClick();
        type(first, R.id.leasingPriceET, "250");
        // A comma as the decimal separator is refused. 3000.5 with a dot is accepted and stored as
        // the leasing down payment.
        type(first, R.id.leasingDownPriceET, "3000,5");
        next(first);
        assertEquals(wizard.getString(R.string.enter_vehicle_price_leasing), toast());
        type(first, R.id.leasingDownPriceET, "3000.5");
        next(first);
        step(wizard, 1);
        assertEquals(3000.5, wizard.article.getPriceLeasingDownPayment(), 0);
    }

    @Test
    public void brandsThatFailToLoadAreReported() {
        // Clearing the cached brand list makes the picker fetch it, and stopping the backend makes
        // that fetch fail. The picker must then report the failure by toast and hide its progress
        // bar.
        Helper.setBrandList(null);
        backend.stop();
        SelectBrandModelActivity picker = start(SelectBrandModelActivity.class);
        idleUntil(() -> picker.getString(R.string.check_internet_connection).equals(toast()));
        assertEquals(View.GONE, picker.findViewById(R.id.progressBar).getVisibility());
    }

    /** Steps 1 to 3 filled, each going on with Next; the photo step is returned. */
    View fillSteps(AddArticleActivity wizard) {
        // Passes every page with valid values, so each Next goes on. The spinner and specification
        // choices are among the values the publish test later reads back from the stored article.
        View first = step(wizard, 0);
        Steps.pick(wizard, first.findViewById(R.id.cityView), SelectCountryCityActivity.class, R.id.countryRecyclerView, "tuz");
        type(first, R.id.titleET, "Brenna Bolt 2.0");
        type(first, R.id.priceET, "15000");
        type(first, R.id.descriptionET, "One owner");
        next(first);
        View second = step(wizard, 1);
        Steps.pick(wizard, second.findViewById(R.id.brandView), SelectBrandModelActivity.class, R.id.brandsRecyclerView, "bren");
        Steps.pick(wizard, second.findViewById(R.id.modelView), SelectBrandModelActivity.class, R.id.brandsRecyclerView, "bolt");
        type(second, R.id.kilometersET, "80000");
        type(second, R.id.kilowatsET, "110");
        type(second, R.id.productionYearET, "2018");
        type(second, R.id.engineSizeET, "1968");
        ((Spinner) second.findViewById(R.id.spinnerFuelType)).setSelection(1);
        next(second);
        View third = step(wizard, 2);
        ((Spinner) third.findViewById(R.id.spinnerColor)).setSelection(5);
        Steps.clickRow(third.findViewById(R.id.specificationsRecyclerView), 1);
        next(third);
        return step(wizard, 3);
    }

    static boolean sameColour(int a, int b) {
        // Each channel may differ by less than 24, which covers JPEG's shifts: red decoded as 250,
        // 3, 2 still matches 255, 0, 0.
        return Math.abs(Color.red(a) - Color.red(b)) < 24 && Math.abs(Color.green(a) - Color.green(b)) < 24
                && Math.abs(Color.blue(a) - Color.blue(b)) < 24;
    }

    /** The colour of a stored S3 object (a one-colour photo). */
    static int colourAt(S3 s3, String url) {
        byte[] jpeg = s3.objectAt(url);
        // Fails with the URL when S3 holds nothing there, rather than with a null-pointer error on
        // decode.
        assertNotNull("no S3 object at " + url, jpeg);
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The photos are a single colour, so the centre pixel stands for the whole.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The picture Glide put into the view, or null while it loads. */
    static Bitmap loaded(ImageView view) {
        Drawable drawable = view.getDrawable();
        // A cross-fade wraps the picture as the second layer of a TransitionDrawable. Anything
        // else that is not a bitmap, such as a placeholder, counts as not loaded.
        if (drawable instanceof TransitionDrawable) {
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Test
    public void publishUploadsThePhotosToS3AndTheNewArticleShowsWithThem() throws Exception {
        S3 s3 = backend.startS3();
        // S3 objects are counted before publishing so the test can later require exactly three new
        // ones.
        int objects = s3.keys().size();
        Users.Account me = signIn("ana");
        MainActivity main = start(MainActivity.class);
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        AddArticleActivity wizard = follow(AddArticleActivity.class);
        View photos = fillSteps(wizard);
        pickPhotos(wizard, photos, photos(Color.RED, Color.GREEN));
        idleUntil(() -> photoList(photos).getAdapter().getItemCount() == 2);
        AddArticlePhotosFragment photoStep = (AddArticlePhotosFragment) wizard.getSupportFragmentManager().findFragmentByTag("f3");
        // The colours in the order shown are read before publishing, and the stored images must
        // match them in that same order.
        int firstShown = photoStep.articleImageList.get(0).getBitmap().getPixel(10, 10);
        int secondShown = photoStep.articleImageList.get(1).getBitmap().getPixel(10, 10);
        next(photos);

        SuccessActivity success = follow(SuccessActivity.class);
        assertEquals(success.getString(R.string.article_successfully_published_title),
                ((TextView) success.findViewById(R.id.titleTV)).getText().toString());
        // The first article the backend holds is this one. It carries the values the pages set:
        // typed title, price and kilometres, picked city and model, the two spinners and the
        // specification row.
        JsonObject article = backend.articles.get(1);
        assertEquals(me.id().intValue(), article.get("user_id").getAsInt());
        assertEquals("Brenna Bolt 2.0", article.get("title").getAsString());
        assertEquals(15000, article.get("price").getAsInt());
        assertEquals("Bolt", article.get("model").getAsString());
        assertEquals("Tuzla", article.get("city").getAsString());
        assertEquals(80000, article.get("kilometers").getAsInt());
        assertEquals("PETROL", article.get("fuel_type").getAsString());
        assertEquals("RED", article.get("color").getAsString());
        assertTrue(article.get("abs").getAsBoolean());
        List<JsonObject> images = backend.articles.imagesOf(article);
        assertEquals(2, images.size());
        assertTrue(sameColour(firstShown, colourAt(s3, images.get(0).get("image_url").getAsString())));
        assertTrue(sameColour(secondShown, colourAt(s3, images.get(1).get("image_url").getAsString())));
        // The main image is a thumbnail of the first photo, and it makes the third new object in
        // S3.
        assertTrue(sameColour(firstShown, colourAt(s3, article.get("main_image_url").getAsString())));
        assertEquals("two photos and the thumbnail", objects + 3, s3.keys().size());

        // The review request went to the Play library, which fails without a Play Store: the screen stays.
        settle();
        assertEquals(success.getString(R.string.article_successfully_published_title),
                ((TextView) success.findViewById(R.id.titleTV)).getText().toString());
        click(success, R.id.buttonOK);
        MainActivity home = follow(MainActivity.class);
        RecyclerView feed = home.getSupportFragmentManager().findFragmentByTag("f0").getView().findViewById(R.id.articlesRecyclerView);
        // The feed's second row must show a picture in the first photo's colour, so the new
        // article's main image reached the feed.
        idleUntil(() -> feed.getAdapter().getItemCount() == 2 && feed.findViewHolderForAdapterPosition(1) != null
                && loaded(feed.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image)) != null);
        Bitmap card = loaded(feed.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image));
        assertTrue(sameColour(firstShown, card.getPixel(card.getWidth() / 2, card.getHeight() / 2)));

        // Opening that row shows the article's details, whose photo pager must load its first
        // page.
        Steps.clickRow(feed, 1);
        ArticleDetailsActivity details = follow(ArticleDetailsActivity.class);
        idleUntil(() -> details.findViewById(R.id.imagesViewPager) instanceof ViewPager
                && ((ViewPager) details.findViewById(R.id.imagesViewPager)).getChildCount() > 0
                && ((SubsamplingScaleImageView) ((ViewPager) details.findViewById(R.id.imagesViewPager)).getChildAt(0)
                .findViewById(R.id.image)).hasImage());
        SubsamplingScaleImageView page = ((ViewPager) details.findViewById(R.id.imagesViewPager)).getChildAt(0).findViewById(R.id.image);
        byte[] photo = s3.objectAt(images.get(0).get("image_url").getAsString());
        // The page's source width equals the stored photo's width, so the details page shows the
        // full photo, not the thumbnail.
        assertEquals(BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth(), page.getSWidth());
    }

    @Test
    public void aFailedUploadIsReportedAndNextSendsThePhotoAgain() throws Exception {
        S3 s3 = backend.startS3();
        signIn("ana");
        AddArticleActivity wizard = start(AddArticleActivity.class);
        View photos = fillSteps(wizard);
        pickPhotos(wizard, photos, photos(Color.RED));
        idleUntil(() -> photoList(photos).getAdapter().getItemCount() == 1);
        AddArticlePhotosFragment photoStep = (AddArticlePhotosFragment) wizard.getSupportFragmentManager().findFragmentByTag("f3");
        int toasts = ShadowToast.shownToastCount();
        // While S3 refuses, both uploads fail, each with its own toast. refusing is reset in
        // finally so that the retry, and later tests, find S3 working.
        s3.refusing = true;
        try {
            next(photos);
            idleUntil(() -> ShadowToast.shownToastCount() == toasts + 2); // the photo and its thumbnail
        } finally {
            s3.refusing = false;
        }
        // A failed upload shows the error toast, closes the progress dialog and creates no
        // article.
        assertEquals(wizard.getString(R.string.error), toast());
        assertFalse(photoStep.progressDialog.isShowing());
        assertNull(backend.articles.get(1));

        // Pressing Next alone retries: the same photo is uploaded again and the article is created
        // with it.
        next(photos);
        follow(SuccessActivity.class);
        JsonObject article = backend.articles.get(1);
        List<JsonObject> images = backend.articles.imagesOf(article);
        assertEquals(1, images.size());
        assertTrue(sameColour(Color.RED, colourAt(s3, images.get(0).get("image_url").getAsString())));
        assertTrue(sameColour(Color.RED, colourAt(s3, article.get("main_image_url").getAsString())));
    }

    @Test
    public void editUploadsOnlyNewAndMovedToFirstPhotosAndUpdatesTheSameArticle() throws Exception {
        S3 s3 = backend.startS3();
        Users.Account me = signIn("ana");
        JsonObject article = backend.articles.addArticle(me, "Old title", 9000);
        // The article's photos are real S3 objects, so the wizard can download their bitmaps when
        // editing.
        String red = s3.put("cargetarticles", "seed-red.jpg", jpeg(Color.RED), "image/jpeg");
        String green = s3.put("cargetarticles", "seed-green.jpg", jpeg(Color.GREEN), "image/jpeg");
        backend.articles.setImages(article, red, green);
        ActivityController<ArticleDetailsActivity> screen = Robolectric.buildActivity(ArticleDetailsActivity.class,
                new Intent(app(), ArticleDetailsActivity.class).putExtra("article_id", article.get("article_id").getAsInt())).setup();
        ArticleDetailsActivity details = screen.get();
        idleUntil(() -> details.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
        // On the owner's own article this button leads into the wizard, which the test follows.
        // The details screen is stopped so it can be resumed later to check that it refreshed.
        click(details, R.id.buttonSendMessage);
        screen.pause().stop();

        AddArticleActivity wizard = follow(AddArticleActivity.class);
        View first = step(wizard, 0);
        // The wizard opens filled with the article's stored values.
        assertEquals("Old title", ((EditText) first.findViewById(R.id.titleET)).getText().toString());
        type(first, R.id.titleET, "New title");
        next(first);
        next(step(wizard, 1));
        next(step(wizard, 2));
        View photos = step(wizard, 3);
        AddArticlePhotosFragment photoStep = (AddArticlePhotosFragment) wizard.getSupportFragmentManager().findFragmentByTag("f3");
        // Both existing photos must have their bitmaps before the list is changed.
        idleUntil(() -> photoStep.articleImageList.size() == 2 && photoStep.articleImageList.get(0).getBitmap() != null
                && photoStep.articleImageList.get(1).getBitmap() != null);
        pickPhotos(wizard, photos, photos(Color.BLUE));
        idleUntil(() -> photoList(photos).getAdapter().getItemCount() == 3);
        // After the drag the order is green, red, blue.
        drag(photoList(photos), 0, 1);
        int objects = s3.keys().size();
        // Photos already on S3 keep their URLs unless moved to first. Green is uploaded again with
        // a new thumbnail because it became first, and blue is new, so three objects are added.
        next(photos);

        SuccessActivity success = follow(SuccessActivity.class);
        assertEquals(success.getString(R.string.article_successfully_updated_title),
                ((TextView) success.findViewById(R.id.titleTV)).getText().toString());
        // The update keeps the article's id: the backend still returns this same object, now
        // carrying the new title.
        assertEquals(article, backend.articles.get(article.get("article_id").getAsInt()));
        assertEquals("New title", article.get("title").getAsString());
        List<JsonObject> images = backend.articles.imagesOf(article);
        assertEquals(3, images.size());
        assertTrue(sameColour(Color.GREEN, colourAt(s3, images.get(0).get("image_url").getAsString())));
        assertEquals(red, images.get(1).get("image_url").getAsString());
        assertTrue(sameColour(Color.BLUE, colourAt(s3, images.get(2).get("image_url").getAsString())));
        assertTrue(sameColour(Color.GREEN, colourAt(s3, article.get("main_image_url").getAsString())));
        assertEquals("the moved-to-first photo, its thumbnail and the new photo", objects + 3, s3.keys().size());

        // Resuming the stopped details screen reloads it, so it shows the new title and three
        // photos.
        screen.restart().resume();
        idleUntil(() -> "New title".equals(((TextView) details.findViewById(R.id.articleNameTV)).getText().toString()));
        assertEquals("1/3", ((TextView) details.findViewById(R.id.viewPagerCounterTV)).getText().toString());

        // Deleting the first photo makes the next one first, and the main image its thumbnail.
        click(details, R.id.buttonSendMessage);
        screen.pause().stop();
        AddArticleActivity again = follow(AddArticleActivity.class);
        next(step(again, 0));
        next(step(again, 1));
        next(step(again, 2));
        View photosAgain = step(again, 3);
        AddArticlePhotosFragment stepAgain = (AddArticlePhotosFragment) again.getSupportFragmentManager().findFragmentByTag("f3");
        // The wizard reopens with the three saved photos, and every bitmap must be present before
        // one is deleted.
        idleUntil(() -> stepAgain.articleImageList.size() == 3
                && stepAgain.articleImageList.stream().allMatch(image -> image.getBitmap() != null));
        photoList(photosAgain).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageDelete).performClick();
        next(photosAgain);
        follow(SuccessActivity.class);
        images = backend.articles.imagesOf(article);
        assertEquals(2, images.size());
        assertTrue(sameColour(Color.RED, colourAt(s3, images.get(0).get("image_url").getAsString())));
        assertTrue(sameColour(Color.RED, colourAt(s3, article.get("main_image_url").getAsString())));
    }

    @Test
    public void aPhotoStillLoadingKeepsItsPictureWhenDraggedAndItsOldRowWhenScrolledAway() throws Exception {
        // The red photo comes over a slow line: its bytes trickle in until the test lets the rest through.
        byte[] red = jpeg(Color.RED);
        byte[] green = jpeg(Color.GREEN);
        // asked opens when the red photo's request arrives; rest is opened by the test to let the
        // remaining bytes through.
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch rest = new CountDownLatch(1);
        // Port 0 on the loopback address lets the system pick a free port. The cached thread pool
        // serves the slow red request and the green ones at the same time.
        HttpServer line = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        line.setExecutor(Executors.newCachedThreadPool());
        line.createContext("/", exchange -> {
            boolean slow = exchange.getRequestURI().getPath().equals("/red.jpg");
            byte[] photo = slow ? red : green;
            exchange.sendResponseHeaders(200, photo.length);
            try (OutputStream out = exchange.getResponseBody()) {
                int sent = 0;
                if (slow) {
                    asked.countDown();
                    // Every 100 ms without release, one more byte goes out. The loop stops one
                    // byte short, so the picture cannot finish before rest opens; after release
                    // the remaining bytes go out in one write.
                    while (!rest.await(100, TimeUnit.MILLISECONDS) && sent < photo.length - 1) {
                        out.write(photo[sent++]);
                        out.flush();
                    }
                }
                out.write(photo, sent, photo.length - sent);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        });
        line.start();
        try {
            String at = "http://127.0.0.1:" + line.getAddress().getPort() + "/";
            Users.Account me = signIn("ana");
            JsonObject article = backend.articles.addArticle(me, "Old title", 9000);
            // Ten photos with only the first one red, so the list is long enough for the red row
            // to be scrolled off screen.
            String[] urls = new String[10];
            for (int i = 0; i < urls.length; i++) {
                urls[i] = at + (i == 0 ? "red.jpg" : "green.jpg");
            }
            backend.articles.setImages(article, urls);
            // The details are fetched through the app's own API client and passed in as the extras
            // an edit expects, which opens the wizard directly in edit mode.
            ArticleDetails known = new RetrofitFactory().makeApiService().getArticleDetails(article.get("article_id").getAsInt())
                    .execute().body();
            AddArticleActivity wizard = start(AddArticleActivity.class, new Intent(app(), AddArticleActivity.class)
                    .putExtra("is_edit", true).putExtra("article", known.getArticle()).putExtra("article_details", known));
            next(step(wizard, 0));
            next(step(wizard, 1));
            next(step(wizard, 2));
            RecyclerView list = photoList(step(wizard, 3));
            List<ArticleImage> photos = ((AddArticlePhotosFragment) wizard.getSupportFragmentManager().findFragmentByTag("f3"))
                    .articleImageList;
            ArticleImage redPhoto = photos.get(0);
            ArticleImage greenPhoto = photos.get(1);
            // Green has loaded, and the red download has begun but cannot complete yet.
            idleUntil(() -> greenPhoto.getBitmap() != null && asked.getCount() == 0);
            // Rotating the red photo before its picture has come does nothing.
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageRotate).performClick();
            assertTrue(redPhoto.getUploaded());

            // Red is dragged to second place while still loading. Twelve scrolls of 150 pixels
            // then push its row off screen so the row can be reused for another photo.
            drag(list, 0, 1);
            for (int i = 0; i < 12; i++) {
                list.scrollBy(0, 150);
                shadowOf(getMainLooper()).idle();
            }
            rest.countDown();
            // When the bytes arrive, the picture lands on the red photo itself wherever it now
            // sits, and green keeps its own.
            idleUntil(() -> redPhoto.getBitmap() != null);
            assertTrue(sameColour(Color.RED, redPhoto.getBitmap().getPixel(10, 10)));
            assertTrue(sameColour(Color.GREEN, greenPhoto.getBitmap().getPixel(10, 10)));
            // The rows now on screen show green photos only, also the one that began loading the red photo.
            idleUntil(() -> {
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (loaded(list.getChildAt(i).findViewById(R.id.image)) == null) {
                        return false;
                    }
                }
                return true;
            });
            // A final settle lets any late load finish, so a red picture reaching a reused row
            // would be caught by the check below.
            settle();
            for (int i = 0; i < list.getChildCount(); i++) {
                Bitmap shown = loaded(list.getChildAt(i).findViewById(R.id.image));
                assertTrue(sameColour(Color.GREEN, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)));
            }
        } finally {
            // Stopping the server frees its port even when an assertion fails.
            line.stop(0);
        }
    }

    @Test
    public void photosAreLimitedToTwentyOrTwentyFiveForADealer() throws Exception {
        Users.Account me = signIn("ana");
        JsonObject article = backend.articles.addArticle(me, "Many photos", 9000);
        // The article starts with one photo.
        backend.articles.setImages(article, backend.url() + "ads/ba-1.png");
        int[] colours = new int[30];
        for (int i = 0; i < colours.length; i++) {
            // Thirty distinct colours, with red rising and green falling by 8 per step: the first
            // is 0, 255, 128 and the last 232, 23, 128.
            colours[i] = Color.rgb(i * 8, 255 - i * 8, 128);
        }
        for (int dealerId : new int[]{0, 5}) {
            PreferenceUtils.setDealerId(app(), dealerId);
            ArticleDetailsActivity details = start(ArticleDetailsActivity.class,
                    new Intent(app(), ArticleDetailsActivity.class).putExtra("article_id", article.get("article_id").getAsInt()));
            idleUntil(() -> details.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
            click(details, R.id.buttonSendMessage);
            AddArticleActivity wizard = follow(AddArticleActivity.class);
            next(step(wizard, 0));
            next(step(wizard, 1));
            next(step(wizard, 2));
            View photos = step(wizard, 3);
            pickPhotos(wizard, photos, photos(colours));
            // Any positive dealer id gets the higher limit of 25, and id 0 gets 20.
            int max = dealerId > 0 ? 25 : 20;
            // Thirty picks exceed either limit. A toast names the limit, and the list, which
            // already holds the seeded photo, ends at exactly that many rows.
            assertEquals(wizard.getString(R.string.max_images_count) + ": " + max, toast());
            idleUntil(() -> photoList(photos).getAdapter().getItemCount() == max);
        }
    }
}
