/*
 * Pager adapter that shows one page per employee login profile, where a profile with id 0 becomes
 * the page for signing in a new user by username and password. Pages for known profiles start pin
 * verification in LoginActivity when tapped, and their remove button also deletes the stored
 * profile. Adding and removing a profile updates the list, the stored users and the dot indicator,
 * then calls notifyDataSetChanged. Because getItemPosition returns POSITION_NONE, every page is
 * then rebuilt by instantiateItem. The sign-in arrow is captured only while a new-user page is
 * built.
 */
package dk.velberel.commonmodules.logincomponent.components;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.lzyzsd.randomcolor.RandomColor;

import dk.velberel.commonmodules.logincomponent.R;
import dk.velberel.commonmodules.logincomponent.activities.LoginActivity;
import dk.velberel.commonmodules.logincomponent.api.LoginVolleySingleton;
import dk.velberel.commonmodules.logincomponent.api.image.RoundedNetworkImageView;
import dk.velberel.commonmodules.logincomponent.models.profile.EmployeeLoginProfile;
import dk.velberel.commonmodules.logincomponent.utils.LoginPrefUtils;
import dk.velberel.commonmodules.logincomponent.utils.ViewUtils;
import dk.velberel.commonmodules.logincomponent.utils.helpers.UtilsHelper;

import java.util.List;

public class EmployeePager extends PagerAdapter {

	/**
	 * Held by reference, not copied, so adds and removes here also change the caller's list and
	 * the list returned by getAllItems.
	 */
	private final List<EmployeeLoginProfile> employeeList;
	private final int                        employeeCount;
	private final Context                    context;
	private final LinearLayout dotHolder;

	/**
	 * Set only in setupNewUserLogin, so it points at the arrow of the most recently built new-user
	 * page.
	 */
	private ImageView ivSigninArrow;

	public EmployeePager(List<EmployeeLoginProfile> employeeList, LinearLayout dotHolder, Context context) {
		this.employeeList = employeeList;
		this.employeeCount = this.employeeList.size();
		this.dotHolder = dotHolder;
		this.context = context;
	}

	@Override
	public int getItemPosition(@NonNull Object object) {
		// Forces the pager to recreate its pages on notifyDataSetChanged()
		return POSITION_NONE;
	}

	/**
	 * The field is cleared even when validation then fails, so the user has to retype the password
	 * after every tap on the arrow.
	 */
	private String getPassword(View pager) {
		EditText password  = pager.findViewById(R.id.edittext_login_component_password);
		String 	 pw        = password.getText().toString().trim();
		password.getText().clear(); //Clear the password field once it has been read.
		return pw;
	}

	private String getUsername(View pager) {
		EditText username  = pager.findViewById(R.id.edittext_login_component_username);
		return username.getText().toString().trim();
	}

	/**
	 * Both values are already trimmed, so input made only of spaces fails here and the click does
	 * nothing, with no message and the arrow still enabled.
	 */
	private boolean hasValidInputs(final String username, final String password) {
		return !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password);
	}

	private void setupNewUserLogin(final View pager, LinearLayout employeeMetaImageContainer, ImageView btnRemove) {
		// Remove the "close" button and retract the space it uses:
		btnRemove.setVisibility(View.GONE);
		// The cast assumes the image container sits in a RelativeLayout, and WRAP_CONTENT lets the
		// container shrink once the remove button is hidden.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) employeeMetaImageContainer.getLayoutParams();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		employeeMetaImageContainer.setLayoutParams(params);
		//Make visible the two previously hidden fields.
		View panel_signin = pager.findViewById(R.id.edittext_login_component_username);
		panel_signin.setVisibility(View.VISIBLE);
		View panel_userinfo = pager.findViewById(R.id.password_and_submitbutton_container);
		panel_userinfo.setVisibility(View.VISIBLE);
		// Confirm sign-in
		ivSigninArrow = pager.findViewById(R.id.imageview_login_component_arrow_signin);
		ivSigninArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps only act when the context is a LoginActivity. The arrow is disabled before
				// attemptLogin so that repeated taps can't start a second login, and it stays
				// disabled until setSubmitArrowEnabledStatus(true) is called.
				if (EmployeePager.this.context instanceof LoginActivity) {
					if (((LoginActivity)EmployeePager.this.context).isInternetStatusOn()) {
						String username = getUsername(pager);
						String password = getPassword(pager);
						if (hasValidInputs(username, password)) {
							setSubmitArrowEnabledStatus(false);
							((LoginActivity) EmployeePager.this.context)
									.attemptLogin(username, password, false);
						}
					} else {
						Toast.makeText(EmployeePager.this.context, EmployeePager.this.context.getResources().getString(R.string.quicklogin_alert_no_internet), Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	/**
	 * Looks the profile up by id. When it is absent, the profile is stored, appended and its new
	 * last index is returned; when it is present, nothing is saved and the existing index is
	 * returned. Example: with 3 profiles and a new id, the index becomes 3 and the dots are
	 * redrawn for 4 with dot 3 selected.
	 */
	public int addUserToList(EmployeeLoginProfile profile) {
		int index = UtilsHelper.indexOfUserProfileInUserProfileList(employeeList, profile.getId());
		if (index==-1) {
			LoginPrefUtils.updateSingleUser(profile);
			employeeList.add(profile);
			index = employeeList.size()-1; // Quick reset index to actual position.
		}
		ViewUtils.changeDot(employeeList.size(), this.dotHolder, index, true);
		notifyDataSetChanged();
		return index;
	}

	/**
	 * Removes only the page view. Because of POSITION_NONE, this runs for every live page after
	 * notifyDataSetChanged.
	 */
	@Override
	public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
		((ViewPager) container).removeView((View)object);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<EmployeeLoginProfile> getAllItems(){ return this.employeeList; }

	@Override
	public int getCount() { return this.employeeList.size(); }

	/**
	 * Throws IndexOutOfBoundsException for a position outside the list.
	 */
	public EmployeeLoginProfile getItemAtPosition(int position) {
		return employeeList.get(position);
	}

	/**
	 * Inflates a fresh page and chooses new-user or known-user setup by the profile id. It then
	 * fills in the name and image and adds the page to the pager at child index 0. The returned
	 * view is the key object that isViewFromObject compares by identity.
	 */
	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View pager = layoutInflater.inflate(R.layout.employee_pager_container_layout, null);

		TextView 	 name        = pager.findViewById(R.id.pagerNameView);
		ImageView	 btnRemove   = pager.findViewById(R.id.imageview_employee_pager_container_remove_user);
		LinearLayout imageFrame  = pager.findViewById(R.id.employee_meta_image_container);
		//Remove any previously added image so images don't stack up.
		imageFrame.removeAllViews();
		View image    = layoutInflater.inflate(R.layout.employee_pager_image_layout, null);

		final EmployeeLoginProfile  finalEmployee = employeeList.get(position);

		//check if we are dealing with user "+" or valid:
		if (finalEmployee.getId() == 0) {
			setupNewUserLogin(pager, imageFrame, btnRemove);

		} else {
			/**  Handle remove user from our profilelist */
			btnRemove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					removeUserFromList(finalEmployee);
				}
			});

			/**
			 * Start code path for pincode verification.
			 */
			pager.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((LoginActivity)context).useViewFlipperPincode(finalEmployee, context.getResources().getString(R.string.quicklogin_pin_controller_verify_pin_for_login));
				}
			});
		}
		//After setting up the "+" state we can get relevant data
		RoundedNetworkImageView employee_image    = image.findViewById(R.id.pagerImageView);

		//Set up view with data
		name.setText(finalEmployee.getName());
		//Add RoundedNetworkImageView to view.
		if (position!=0) {
			// The image is chosen by position, not by id: every page except position 0 shows
			// initials on the profile's stored colour.
			employee_image.setInitials(finalEmployee.getInitials());
			// A stored colour of 0 counts as unset. The random colour is not saved, so it can
			// change each time the page is rebuilt.
			int ImageColor = finalEmployee.getDefaultProfileImageColour();
			if (ImageColor == 0)
				ImageColor = new RandomColor().randomColor();
			employee_image.setDefaultImageColour(ImageColor);
		} else {
			// Position 0 always gets the generic icon, whatever its id.
			employee_image.setDefaultImageResId(R.drawable.user_representaton_icon);
		}

		employee_image.setImageUrl(finalEmployee.getProfileImageUrl(), LoginVolleySingleton.getInstance().getImageLoader());

		imageFrame.addView(image);
		((ViewPager) container).addView(pager, 0);
		return pager;
	}

	/**
	 * Removes the profile from storage by id and from the list by equals. The dots are then
	 * redrawn with the last one selected; for example, removing one of 4 profiles leaves 3 dots
	 * with dot 2 selected.
	 */
	public void removeUserFromList(EmployeeLoginProfile profile) {
		LoginPrefUtils.removeSingleStoredUser(profile.getId());
		employeeList.remove(profile);
		ViewUtils.changeDot(employeeList.size(), this.dotHolder, this.employeeList.size()-1, true);
		notifyDataSetChanged();
	}

	/**
	 * Needs ivSigninArrow to be set, which happens only after a page with id 0 has been built.
	 */
	public void setSubmitArrowEnabledStatus(Boolean isEnabled) {
		this.ivSigninArrow.setEnabled(isEnabled);
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		return view == object;
	}

	/**
	 * Returning null saves no pager state, so after a restore the pages are rebuilt from the list
	 * alone.
	 */
	@Nullable
	@Override
	public Parcelable saveState() {
		return null;
	}
}
