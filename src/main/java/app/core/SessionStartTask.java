package app.core;

/**
 * Flags the login as failed, then resets the account info.
 */
class SessionStartTask implements Runnable
{
	final SessionState session;

	SessionStartTask(SessionState session)
	{
		this.session = session;
	}

	@Override
	public void run()
	{
		session.setLoginFailed(true);

		session.accountInfo.reset();
	}
}
