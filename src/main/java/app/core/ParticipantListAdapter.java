/*
 * ListAdapter that shows one row for each participant in its own ParticipantList. Each row looks
 * up the participant's info in FileTransferManager and shows the escaped name with a presenter or
 * organizer suffix. The row's button becomes a pen for the local session, or a chat button for
 * others, visible only when chat rights and multichat rules allow. isEnabled disables the row at
 * selectedPosition. registerDataSetObserver keeps no observer, so setParticipants notifies nobody.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;

public class ParticipantListAdapter implements ListAdapter
{
	private ParticipantList participants;
	/**
	 * -1 matches no row, so every row starts enabled.
	 */
	int selectedPosition = -1;
	private Context context;
	/**
	 * One listener instance is shared by all rows; each row's SessionKey is put in the button tag
	 * before the listener is attached.
	 */
	private View.OnClickListener chatClickListener = new ChatClickListener(this);
	private View.OnClickListener penClickListener = new NameChangeClickListener(this);
	public DialogListener onNameChangedDialogPositive = new NameChangeDialogCallback(this);

	public ParticipantListAdapter(Context context, ParticipantList list)
	{
		this.context = context;

		setParticipants(list);
	}

	public final void setParticipants(ParticipantList participants)
	{
		// Wraps the given list in a new ParticipantList instead of keeping the caller's reference.
		this.participants = new ParticipantList(participants);
	}

	@Override
	public boolean areAllItemsEnabled() { return false; }

	@Override
	public int getCount() { return participants.size(); }

	@Override
	public Object getItem(int position) { return participants.getParticipant(position); }

	@Override
	public long getItemId(int position) { return position; }

	@Override
	public int getItemViewType(int position) { return 0; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		// A recycled convertView is reused as it is; only a missing one is inflated, with no
		// parent.
		if (view == null)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			if (inflater != null)
				view = inflater.inflate(AppResources.LayoutIds.layout_meeting_participant_entry_list, null);
		}

		FileTransferManager participantManager = FileTransferManager.getInstance();
		SessionKey sessionId = participants.getParticipant(position);
		ParticipantInfoHolder sessionInfo = participantManager.getParticipant(sessionId);
		// Without info or properties, the row is returned untouched, so a recycled row keeps what
		// it showed before.
		if (sessionInfo == null)
			return view;

		ParticipantProperties props = sessionInfo.getParticipantInfo();
		if (props == null)
			return view;

		Resources r = context.getResources();
		final String role;
		// Presenter is checked before organizer, so a participant with both roles gets the
		// presenter suffix.
		if (props.type.isPresenter())
			role = " (" + r.getString(AppResources.StringIds.meeting_role_presenter) + ")";
		else if (props.type.isOrganizer())
			role = " (" + r.getString(AppResources.StringIds.meeting_role_organizer) + ")";
		else
			role = "";
		TextView sessionName = (TextView) view.findViewById(AppResources.ViewIds.layout_meeting_participant_list_partner_name);
		// name must not be null for escapeForDisplay.
		sessionName.setText(ByteEncoder.escapeForDisplay(props.name) + role);

		ImageButton chatButton = (ImageButton) view.findViewById(AppResources.ViewIds.layout_meeting_participant_list_chat_button);
		// a reused row may come with the pen or a hidden button of the row it showed before
		chatButton.setVisibility(View.VISIBLE);
		// The local participant's row shows the pen, wired to penClickListener, in place of chat.
		if (SessionManager.sessionId.isSameAs(sessionId))
		{
			chatButton.setImageResource(AppResources.DrawableIds.icon_pen);
			chatButton.setOnClickListener(penClickListener);
			chatButton.setTag(sessionId);
		}
		else
		{
			chatButton.setImageResource(AppResources.DrawableIds.widget_icon_chat);
			int chatRights = participantManager.getStreamRight(SessionTypes.StreamType.StreamType_CHAT);
			// Bit value 2 of the chat right decides the icon; e.g. rights 2 or 3 show it, 0 or 1
			// hide it.
			boolean showChatIcon = ((chatRights & 2) == 2);

			boolean multiChatAllowedInSession = participantManager.getMeetingSettingsState(SessionTypes.MeetingSetting.MeetingSetting_MULTICHAT_ALLOWED);
			// Multichat counts as allowed when the meeting setting is on, or when this row's
			// participant is organizer or presenter.
			boolean multiChatAllowedForParticipant = (multiChatAllowedInSession || props.type.isOrganizer() || props.type.isPresenter());

			if (multiChatAllowedForParticipant && showChatIcon)
			{
				chatButton.setOnClickListener(chatClickListener);
				chatButton.setTag(sessionId);
			}
			else
			{
				// INVISIBLE keeps the button's space, so the name keeps its place in the row.
				chatButton.setVisibility(View.INVISIBLE);

				if (SessionManager.sessionId.isSameAs(sessionId))
					selectedPosition = position;
			}
		}

		return view;
	}

	@Override
	public int getViewTypeCount() { return 1; }

	@Override
	public boolean hasStableIds() { return true; }

	@Override
	public boolean isEmpty() { return participants.isEmpty(); }

	@Override
	public boolean isEnabled(int position)
	{
		// Only the row at selectedPosition is disabled; -1 disables none.
		return (selectedPosition != position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {}

}
