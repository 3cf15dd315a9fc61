package app.core;

public class ParticipantInfoHolder
{
  private ParticipantProperties participantInfo;

  public ParticipantInfoHolder(ParticipantProperties paramParticipantProperties)
  {
    this.participantInfo = paramParticipantProperties;
  }

  public final ParticipantProperties getParticipantInfo()
  {
    return this.participantInfo;
  }

  public final void setParticipantInfo(ParticipantProperties participantInfo) {
    this.participantInfo = participantInfo;
  }
}
