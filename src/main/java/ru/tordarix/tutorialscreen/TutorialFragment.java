package ru.tordarix.tutorialscreen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import ru.tordarix.vdgb_baseobjects.ResourceUtils;
import ru.tordarix.vdgb_baseobjects.StringExts;
import ru.tordarix.vdgb_baseobjects.VdgbLogger;

/**
 * One tutorial page, driven by a Parcelable TutorialModel passed in the fragment arguments. It
 * shows a title, text, an image whose GIF playback follows page visibility, an optional link, and
 * a done button. onTaskStateChanged picks one of three layouts: normal when the model has no
 * progress stage, otherwise working or done. A click on the done button, or on the image in the
 * done state, asks checkOnDone and then calls the host's onDoneClicked.
 */
public class TutorialFragment extends Fragment {
	private static final String TAG = "TutorialFragment";
	private static final String ARG_MODEL = "model";

	/**
	 * Kept so a state change that arrives before the view exists is applied when onCreateView
	 * runs.
	 */
	protected boolean mIsWorking;
	protected TutorialModel mModel;
	protected TextView mTitle;
	protected TextView mContent;
	protected GifImageView mImage;
	protected TextView mLink;
	protected Button mButton;
	protected ProgressBar mProgressBar;

	public static TutorialFragment newInstance(@NonNull TutorialModel model) {
		final TutorialFragment fragment = new TutorialFragment();
		final Bundle args = new Bundle();
		args.putParcelable(ARG_MODEL, model);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Builds the fragment through the class's no-argument constructor and attaches the same
	 * arguments as the plain factory. On a reflection failure it logs and returns a plain
	 * TutorialFragment, so the page still appears.
	 */
	public static <TTutorialFragment extends TutorialFragment> TutorialFragment newInstance(@NonNull Class<TTutorialFragment> fragmentClass, @NonNull TutorialModel model) {
		try {
			final TutorialFragment fragment = fragmentClass.newInstance();
			final Bundle args = new Bundle();
			args.putParcelable(ARG_MODEL, model);
			fragment.setArguments(args);
			return fragment;
		} catch (java.lang.InstantiationException e) {
			VdgbLogger.e(TAG, "error: " + e.toString(), e);
			return newInstance(model);
		} catch (IllegalAccessException e) {
			VdgbLogger.e(TAG, "error: " + e.toString(), e);
			return newInstance(model);
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The model is read from the arguments, which the fragment manager restores, so the page
		// survives re-creation.
		final Bundle args = getArguments();
		if (args != null) {
			mModel = args.getParcelable(ARG_MODEL);
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.ttrl_fragment_tutorial, container, false);
		// Precondition: mModel must have been set in onCreate.
		view.setBackgroundColor(mModel.getBackgroundColor());

		mTitle = view.findViewById(R.id.title);
		mContent = view.findViewById(R.id.text);
		mImage = view.findViewById(R.id.image);
		mLink = view.findViewById(R.id.link);
		mButton = view.findViewById(R.id.button);
		mProgressBar = view.findViewById(R.id.progress);

		mButton.setBackgroundResource(mModel.getButtonBackground());
		mButton.setText(mModel.getButtonText());
		mButton.setOnClickListener(mOnDoneClickListener);

		// This call also fills the title, content and image, which nothing else in this method
		// sets.
		onTaskStateChanged(mIsWorking);

		final TutorialModel.Link link = mModel.getLink();
		// The link row is shown only when the model has a link with a non-empty ref; otherwise
		// mLink keeps its layout state.
		if (link != null && !StringExts.isNullOrEmpty(link.getRef())) {
			final String linkText = link.getText();
			int start = link.getStart();
			int end = link.getEnd();
			final int linkColor = link.getColor();

			// -1 means an open bound; for the text "Learn more", start and end of -1 become 0 and
			// 10, so the whole text is linked.
			if (start == -1) {
				start = 0;
			}
			if (end == -1) {
				end = linkText.length();
			}

			SpannableString linkSpannableString;
			// A colour of -1 selects the overload without a colour, which takes the indices as
			// short. -1 is also the int value of opaque white, so white always takes this branch.
			if (linkColor == -1) {
				linkSpannableString = ResourceUtils.getLinkedString(
						linkText,
						(short) start,
						(short) end,
						getActionByLink(link));
			} else {
				linkSpannableString = ResourceUtils.getLinkedString(
						linkText,
						linkColor,
						start,
						end,
						getActionByLink(link));
			}

			mLink.setText(linkSpannableString);
			mLink.setMovementMethod(LinkMovementMethod.getInstance());
			mLink.setVisibility(View.VISIBLE);
		}

		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (mImage == null ||
				mImage.getDrawable() == null ||
				!(mImage.getDrawable() instanceof GifDrawable)) {
			return;
		}

		final GifDrawable gifDrawable = (GifDrawable) mImage.getDrawable();
		if (isVisibleToUser) {
			gifDrawable.reset();
		} else {
			gifDrawable.stop();
			gifDrawable.seekTo(0);
		}
	}

	/**
	 * The flag is always stored. Without a model yet it returns early, and the flag matters only
	 * when the model has a progress stage: working shows the progress texts and image, done shows
	 * the normal texts and the button.
	 */
	public void onTaskStateChanged(boolean isWorking) {
		mIsWorking = isWorking;

		if (mModel == null) {
			return;
		}

		if (mModel.hasProgress()) {
			if (isWorking) {
				setWorkingProgressInterface();
			} else {
				setDoneProgressInterface();
			}
		} else {
			setNormalInterface();
		}
	}

	/**
	 * Override point that lets a subclass block the done action; the default always allows it.
	 */
	protected boolean checkOnDone() {
		return true;
	}

	/**
	 * By default the link opens its ref with ACTION_VIEW; subclasses may supply a different
	 * action.
	 */
	protected View.OnClickListener getActionByLink(@NonNull TutorialModel.Link link) {
		return view -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.getRef())));
	}

	/**
	 * Normal state: the button and progress bar are hidden and the image is not clickable.
	 */
	private void setNormalInterface() {
		mTitle.setText(mModel.getTitle());
		mContent.setText(mModel.getContent());
		setImage(mModel.getImageResource());
		mImage.setOnClickListener(null);
		mButton.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
	}

	/**
	 * Working state: the progress texts and image are shown with the spinner, and neither the
	 * button nor the image can trigger done.
	 */
	private void setWorkingProgressInterface() {
		mTitle.setText(mModel.getProgressTitle());
		mContent.setText(mModel.getProgressContent());
		setImage(mModel.getProgressImageResource());
		mImage.setOnClickListener(null);
		mButton.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Done state: the button is shown, and the image also triggers done.
	 */
	private void setDoneProgressInterface() {
		mTitle.setText(mModel.getTitle());
		mContent.setText(mModel.getContent());
		setImage(mModel.getImageResource());
		mImage.setOnClickListener(mOnDoneClickListener);
		mButton.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
	}

	private void setImage(int resourceId) {
		mImage.setImageResource(resourceId);
		// GIFs are configured from the model and, on a page that is not visible, left stopped at
		// frame 0 until the page becomes visible.
		if (mImage.getDrawable() instanceof GifDrawable) {
			((GifDrawable) mImage.getDrawable()).setSpeed(mModel.getAnimationSpeed());
			((GifDrawable) mImage.getDrawable()).setLoopCount(mModel.getAnimationLoopCount());
			if (!getUserVisibleHint()) {
				((GifDrawable) mImage.getDrawable()).stop();
				((GifDrawable) mImage.getDrawable()).seekTo(0);
			}
		}
	}

	/**
	 * Shared by the button and the done-state image. The host must be a BaseTutorialActivity for
	 * the cast to work, and a click while detached, when the activity is null, is ignored.
	 */
	protected final View.OnClickListener mOnDoneClickListener = view -> {
		if (checkOnDone()) {
			final FragmentActivity activity = getActivity();
			if (activity != null) {
				((BaseTutorialActivity) activity).onDoneClicked();
			}
		}
	};
}
