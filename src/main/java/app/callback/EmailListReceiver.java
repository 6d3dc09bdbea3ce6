package app.callback;

import java.util.List;

/**
 * Receives the e-mail addresses an invite answer names (InviteEmailsTask, InviteMembersTask).
 */
public interface EmailListReceiver {
    void receiveEmails(List<String> emails);
}
