package dk.velberel.commonmodules.logincomponent;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import dk.velberel.commonmodules.logincomponent.models.overlay.HighlightPage;
import dk.velberel.commonmodules.logincomponent.utils.ViewUtils;

import java.util.List;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.listener.OnViewInflateListener;

import org.jetbrains.annotations.NotNull;

/**
 * Shows one FancyShowCase page per HighlightPage, queued in list order.
 */
public class OverlayController {
    private final List<HighlightPage> highlightPages;
    private final Activity context;

    public OverlayController(Activity context, List<HighlightPage> highlightPages) {
        this.highlightPages = highlightPages;
        this.context = context;
    }

    /**
     * Connects the pages with the custom layout, handles which buttons runs which actions
     * and sets the exit animation of each page
     */
    public void showOverlay() {

        final FancyShowCaseQueue queue = new FancyShowCaseQueue();


        // Every page shares this one Animation object. The listener below is replaced on each
        // pass, but every listener is identical, so the last one set serves all pages.
        Animation animationFadeOut = AnimationUtils.loadAnimation(context, R.anim.no_animation);



        // Create FancyShowCase view for each "page" in the ongoing overlay, to allow for multiple page overlay functionality
        for (final HighlightPage highlightPage : highlightPages) {
            // Each page's builder is bound to the same queue, and its click listeners hide
            // whichever page is current.
            FancyShowCaseView.Builder builder = new FancyShowCaseView.Builder(context);

            // Focus on the page's view, if it has one
            if (highlightPage.getFocusView() != null) {
                builder.focusOn(highlightPage.getFocusView());
            }

            builder.exitAnimation(animationFadeOut);

            // Here is the XML used for each page of the overlay, so we know what to fill the views with
            builder.customView(R.layout.overlay_layout, new OnViewInflateListener() {
                @Override
                public void onViewInflated(@NotNull View view) {
                    // One-element array so the click listeners can advance the index while still
                    // captured as final. Every inflation starts again at zero.
                    final int[] page = {0};

                    final TextView messageTitle = view.findViewById(R.id.overlay_messsage_title);
                    // A page needs at least one content entry, or get(0) throws
                    // IndexOutOfBoundsException.
                    messageTitle.setText(highlightPage.getContents().get(page[0]).getTextTitle());

                    final TextView message = view.findViewById(R.id.overlay_messsage_text);
                    message.setText(highlightPage.getContents().get(page[0]).getTextExplanation());

                    final TextView nextButton = view.findViewById(R.id.overlay_button_next);
                    nextButton.setText(highlightPage.getContents().get(page[0]).getTextButton());
                    ViewUtils.setDrawableColor(nextButton.getBackground(), context.getResources().getColor(R.color.colorPrimary));

                    // With a focus view, the button just closes the overlay
                    if (highlightPage.getFocusView() != null) {
                        nextButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // just close the overlay
                                queue.getCurrent().hide();
                            }
                        });

                    // Without a focus view, the button steps through the page's contents
                    } else {
                        nextButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Show the next content if there is one
                                if (++page[0] < highlightPage.getContents().size()) {
                                    messageTitle.setText(highlightPage.getContents().get(page[0]).getTextTitle());
                                    message.setText(highlightPage.getContents().get(page[0]).getTextExplanation());
                                    nextButton.setText(highlightPage.getContents().get(page[0]).getTextButton());
                                // Otherwise hide the overlay
                                } else {
                                    queue.getCurrent().hide();
                                }
                            }
                        });
                    }



                }
            }).closeOnTouch(false);

            FancyShowCaseView fancyShowCaseView = builder.build();

            animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // When the exit animation ends, the current page's view is removed.
                    queue.getCurrent().removeView();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // The order of highlightPages is the order the pages are shown in.
            queue.add(fancyShowCaseView);
        }

        // Starts with the first queued page. The queue moves on each time the current page is
        // hidden.
        queue.show();


    }
}
