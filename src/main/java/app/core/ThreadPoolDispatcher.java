/*
 * A dialog listener that dismisses the dialog, then runs a ReceiveTask built around itself on the
 * cached thread pool.
 */
package app.core;

class ThreadPoolDispatcher
  implements DialogListener
{
  final UserConsentAuthenticator taskOwner;
  
  ThreadPoolDispatcher(UserConsentAuthenticator taskSchedulerArg)
  {
    taskOwner = taskSchedulerArg;
  }
  
  @Override
  public void onResult(DialogBuilder dialogBuilder)
  {
    dialogBuilder.dismiss();
    DispatchTarget.CACHEDTHREADPOOL.dispatch(new ReceiveTask(this));
  }
}
