/*
 * Binds device messages from a DeviceMessagesListDTO to notification rows showing sender initials,
 * message text, a relative time, a colour circle derived from the sender's first name and a type
 * icon. A row shows as read when the list's last read date is after the message's creation, or
 * when hasMessageBeenClicked is set. Deletion goes from prepareDelete to confirmDelete, which
 * sends an async request and, on an "OK" result, removes the message from the shared list and
 * notifies the adapter. Row taps report the adapter position to OnNotiListener.
 */
package com.tellatec.WebexpensesUI3.customListAdapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tellatec.WebexpensesUI3.MessagesScreenActivity;
import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncDeleteDeviceMessages;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IAsyncContextProvider;
import com.tellatec.WebexpensesUI3.rewrite.enums.ClaimStatusEnum;
import com.tellatec.WebexpensesUI3.rewrite.enums.PushMessageType;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingCredential;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.DeleteDeviceMessagesResponseWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.DeviceMessageDTO;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.DeviceMessagesListDTO;
import com.tellatec.WebexpensesUI3.util.PairingCredentialsUtil;
import com.tellatec.WebexpensesUI3.util.ThemeColorUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class NotificationsListAdapter extends RecyclerView.Adapter<NotificationsListAdapter.ViewHolder>
{
	public MessagesScreenActivity activity;
	/**
	 * Used to get the layout inflater and to resolve the themed secondary text colour for read
	 * rows.
	 */
	public Context context;
	public IAsyncContextProvider asyncContext;
	private final DeviceMessagesListDTO deviceMessagesList;
	private final OnNotiListener onNotiListener;
	/**
	 * Position of the message to delete, or -1 when none is pending. It is set by prepareDelete,
	 * read by confirmDelete and reset after a successful removal.
	 */
	private int pendingDeleteItemPosition = -1;
	/**
	 * While true, every row bound afterwards is drawn as read, whatever the dates.
	 */
	boolean hasMessageBeenClicked = false;

	public NotificationsListAdapter(Context context, IAsyncContextProvider asyncContext,
		DeviceMessagesListDTO deviceMessagesList, OnNotiListener onNotiListener
		) {
		this.context = context;
		this.asyncContext = asyncContext;
		this.deviceMessagesList = deviceMessagesList;
		this.onNotiListener = onNotiListener;
	}


	//---------------------------------------------------------------------------------------------------------------------
	@NonNull
	@Override
	public NotificationsListAdapter.ViewHolder onCreateViewHolder(
		@NonNull final ViewGroup parent, final int viewType) {
		// create a new view
		final View listItemView;

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A missing inflater leaves the view null, and requireNonNull then throws at once instead
		// of building a holder with no view.
		listItemView = (inflater != null)
				? inflater.inflate(R.layout.notification_messages_row, parent, false)
				: null;
		Objects.requireNonNull(listItemView);

		return new NotificationsListAdapter.ViewHolder(listItemView, onNotiListener);
	}

	//---------------------------------------------------------------------------------------------------------------------
	@Override
	public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
		final DeviceMessageDTO deviceMessageDTO = deviceMessagesList.getList().get(position);
		viewHolder.initialsView.setText(deviceMessageDTO.getSenderInitials());
		viewHolder.titleView.setText(deviceMessageDTO.getTextToDisplay());

		//Check if LastReadDate is Set and after the message, or a message has been clicked
		if ((deviceMessagesList.getLastReadDate() != null && deviceMessagesList.getLastReadDate().after(deviceMessageDTO.getCreatedDate())) || hasMessageBeenClicked) {
			setMessageAsRead(viewHolder);
		}else {
            // Both branches set colour, typeface and indicator because holders are recycled, and a
            // row last drawn as read must be restored. The default colours come from the layout,
            // captured in the ViewHolder.
            viewHolder.titleView.setTextColor(viewHolder.defaultTitleColours);
            viewHolder.titleView.setTypeface(viewHolder.titleView.getTypeface(), Typeface.BOLD);
			viewHolder.newMessageIndicator.setVisibility(View.VISIBLE);
		}
		viewHolder.dateView.setText(formatDateForDeviceMessages(deviceMessageDTO.getCreatedDate()));

		// The colour depends only on the trimmed first name, so the same name always gives the
		// same circle colour.
		viewHolder.profileCircle.setBackgroundTintList(ColorStateList.valueOf(this.colourFromString(deviceMessageDTO.getSenderFirstName().trim())));

		if(deviceMessagesList.getList().get(position).getMessageTypeEnum() == PushMessageType.NEW_CC_ITEM) {
			viewHolder.statusIcon.setImageResource(R.drawable.ic_corporate_card);
		}else {
			// Other message types are mapped by their ordinal, so this relies on the declaration
			// order of PushMessageType matching the codes ClaimStatusEnum.valueOf accepts.
			ClaimStatusEnum statusEnum = ClaimStatusEnum.valueOf(deviceMessagesList.getList().get(position).getMessageTypeEnum().ordinal());
			viewHolder.statusIcon.setImageResource(statusEnum.getDrawableId());
		}
	}
	/**
	 * No notify is called here, so rows already on screen change only when they are next bound.
	 */
	public void setHasMessageBeenClicked(boolean hasMessageBeenClicked){
		this.hasMessageBeenClicked = hasMessageBeenClicked;
	}
	//---------------------------------------------------------------------------------------------------------------------
	@Override
	public int getItemCount() {
		// A null list wrapper or null inner list counts as no rows.
		return (this.deviceMessagesList == null || this.deviceMessagesList.getList() == null) ? 0 : this.deviceMessagesList.getList().size();
	}

	public void setMessageAsRead(@NonNull ViewHolder viewHolder){
		viewHolder.titleView.setTextColor(ThemeColorUtil.getThemedColorIntFromAttr(R.attr.secondaryTextColour, context));
		viewHolder.titleView.setTypeface(Typeface.create(viewHolder.titleView.getTypeface(), Typeface.NORMAL));
		// INVISIBLE keeps the indicator's space, so the row layout does not shift between read and
		// unread states.
		viewHolder.newMessageIndicator.setVisibility(View.INVISIBLE);
	}
	//---------------------------------------------------------------------------------------------------------------------
	//Derives a colour from the string: each third of it gives one RGB channel from the average value of its characters.
	public static int colourFromString(String string){
        int a = 'a';
        int z = 'z';
        // Character.getNumericValue maps the letters a to z, in either case, to 10 to 35, so
        // alphabet is 25 and each letter scores 0 to 25 once 'a' is subtracted.
        int alphabet = Character.getNumericValue(z) - Character.getNumericValue(a);

        int[] sums = {0,0,0};
        int numChars = string.length();
		// The first part gets ceil(n/3) characters, the second gets ceil of half the remainder,
		// and the third gets the rest. For example, 4 characters split as 2, 1, 1 and 5 split as
		// 2, 2, 1.
		int initialLength = (int) Math.ceil(numChars/3.0);

        String string1 = string.substring(0, initialLength);
		String string2 = string.substring(string1.length(), string1.length() +(int) Math.ceil((numChars - string1.length())/2.0) );
        String string3 = string.substring(string1.length() + string2.length());

        String[] all_strings = {string1, string2, string3};

        for (int k = 0; k < 3; k++){
            if (all_strings[k].length() == 0){
                // An empty part, such as the second and third for a one-character name, becomes a
                // space, which scores 0 and gives a non-zero length to divide by.
                all_strings[k] = " ";
            }
            char[] charArray = all_strings[k].toCharArray();
            for(char s : charArray){
                // Digits and other non-letters score below 'a' and are clamped to 0, so only
                // letters add colour.
                sums[k] += Math.max(0, Character.getNumericValue(s) - Character.getNumericValue(a));
            }
        }

        // Integer arithmetic averages each part and scales it to 0 to 255 for letters. For "Anna",
        // the parts "An", "n" and "a" score 13, 13 and 0, giving red 255*13/2/25=66, green 132 and
        // blue 0.
        int red = 255 * sums[0] / all_strings[0].length() / alphabet;
        int green = 255 * sums[1] / all_strings[1].length() / alphabet;
        int blue = 255 * sums[2] / all_strings[2].length() / alphabet;

        return Color.rgb(red,green,blue);
	}
	//---------------------------------------------------------------------------------------------------------------------
	public void prepareDelete(int pos) {
		// Remembered for the async callback, which removes the message found at this position; the
		// delete starts at once.
		this.pendingDeleteItemPosition = pos;
		// The delete starts at once with the stored position.
		confirmDelete();
	}

	public void confirmDelete() {

		// Without a current pairing credential nothing is sent and the pending position stays as
		// set.
		PairingCredential pairingCredential = PairingCredentialsUtil.getCurrentPairingCredential();
		if (pairingCredential != null) {
			// The message object is captured now, so the callback can find it by identity even if
			// the list shifts while the request runs. A pending position of -1 makes this get
			// throw.
			final DeviceMessageDTO itemToDelete = deviceMessagesList.getList().get(pendingDeleteItemPosition);
			new AsyncDeleteDeviceMessages(itemToDelete.getId(),
				pairingCredential.getDevicePairingId(),
				asyncContext,
				(DeleteDeviceMessagesResponseWsm response) -> {
					// Only an exact "OK" result removes the row; a null or any other result leaves
					// the list and the pending position unchanged.
					if (response.getResult() != null && response.getResult().equals("OK")) {
						// The index is looked up again rather than reusing the stored position; if
						// the message is already gone, indexOf gives -1 and nothing changes.
						int index = deviceMessagesList.getList().indexOf(itemToDelete);
						if (index >= 0) {
							deviceMessagesList.getList().remove(index);
							notifyItemRemoved(index);
							pendingDeleteItemPosition = -1;
						}
					}
				})
				.execute(pairingCredential.getDevicePairingId());
		}
	}
	//---------------------------------------------------------------------------------------------------------------------
	String formatDateForDeviceMessages(Date notificationDate) {//Takes in a date, which should be from the System, and calculate the difference to the nearest
//appropriate sensible time measure, except in the case of widely varied times.
		Date d = new Date();//Current date
		// A null date yields an empty string.
		String outString = "";
		if(notificationDate != null) {
			// All four units come from the same millisecond difference and are truncated. A future
			// date gives a negative difference and so reads "just now".
			long seconds = TimeUnit.MILLISECONDS.toSeconds(d.getTime() - notificationDate.getTime());
			long minutes = TimeUnit.MILLISECONDS.toMinutes(d.getTime() - notificationDate.getTime());
			long hours = TimeUnit.MILLISECONDS.toHours(d.getTime() - notificationDate.getTime());
			long days = TimeUnit.MILLISECONDS.toDays(d.getTime() - notificationDate.getTime());

			if (seconds < 15)
				outString = "just now";
			else if (seconds < 60) {
				outString = seconds + " seconds ago";
			} else {
				// Reaching here means at least 60 seconds have passed; for example, 90 seconds
				// truncate to 1 minute and read "a minute ago", while 150 seconds read "2 minutes
				// ago".
				if (minutes == 1)
					outString = "a minute ago";
				else if (minutes < 60) {
					outString = minutes + " minutes ago";
				} else {
					if (hours == 1)
						outString = "an hour ago";
					else if (hours < 24) {
						outString = hours + " hours ago";
					} else {
						if (days == 1)
							outString = "a day ago";
						else if (days < 6) {
							outString = days + " days ago";
						} else {
							outString = new SimpleDateFormat("dd MMM", Locale.getDefault()).format(notificationDate);
						}
					}
				}
			}
		}
		return outString;
	}

	//---------------------------------------------------------------------------------------------------------------------

	public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		TextView initialsView, titleView, dateView;
		ImageView profileCircle, chevron, statusIcon, newMessageIndicator;
		OnNotiListener onNotiListener;
		ColorStateList defaultTitleColours;

		public ViewHolder(@NonNull View itemView, OnNotiListener onNotiListener) {
			super(itemView);
			initialsView = itemView.findViewById(R.id.notification_initials);
			titleView = itemView.findViewById(R.id.notification_title);
			// Captured before any bind changes the colour, so the unread branch can restore the
			// layout's original title colours.
			defaultTitleColours = titleView.getTextColors();
			dateView = itemView.findViewById(R.id.notifications_date);
			profileCircle = itemView.findViewById(R.id.notification_profile_circle);
			chevron = itemView.findViewById(R.id.chevron);
			statusIcon = itemView.findViewById(R.id.image);
			newMessageIndicator = itemView.findViewById(R.id.new_notification);
			this.onNotiListener = onNotiListener;
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The position is taken at click time and can be RecyclerView.NO_POSITION while the
			// row is being removed or laid out.
			onNotiListener.onClick(getAdapterPosition());
		}
	}

	public interface OnNotiListener{
	void onClick(int position);
}
	@Override
	public long getItemId(int position) {
		// Ids equal positions, so a row's id changes when rows above it are removed.
		return position;
	}
}
