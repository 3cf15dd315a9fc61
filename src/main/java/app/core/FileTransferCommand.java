/*
 * Defines the numeric codes of the file transfer protocol: commands, resume choices, status and
 * error values, parameter keys and operation masks. Request and reply pairs share one code, so
 * fromCode, which reads a SparseArray filled once in the static block, returns only one constant
 * per code. Codes are stored as bytes, so values above 127 become negative, and getCode and
 * fromCode both work on that signed form.
 */
package app.core;

import android.util.SparseArray;

public enum FileTransferCommand
{
  RequestSession(200),
  ReplySession(200),
  RequestGetDir(201),
  ReplyGetDir(201),
  RequestFiles(202),
  RequestClientFiles(203),
  ReplyBeginFileTransfer(204),
  ReplyNewFile(205),
  ReplyFilePackage(206),
  ReceivedFilePackage(206),
  ReplyFileRecursionStatus(207),
  ReplyNewDirectory(208),

  ReplyEndFileTransfer(210),
  CreateNewUserDirectory(211),
  Rename(212),
  ReplyRename(212),
  Delete(213),
  ReplyDeleteStatus(213),

  Reset(233),

  ReplyError(253),

  Abort(254),
  EndSession(255);

  public static int magicValue = 1001;

  private byte code;

  private static SparseArray<FileTransferCommand> codeMap = new SparseArray<>(values().length);

  static
  {
    // values() runs in declaration order, so a later constant with the same code replaces the
    // earlier one: 200 maps to ReplySession, 206 to ReceivedFilePackage and 213 to
    // ReplyDeleteStatus.
    for (FileTransferCommand message : values())
    {
      codeMap.put(message.getCode(), message);
    }
  }

  FileTransferCommand(int code)
  {
    // The cast keeps the low eight bits: 200 becomes -56 and 255 becomes -1.
    this.code = (byte) code;
  }

  public final byte getCode()
  {
    return code;
  }

  public static FileTransferCommand fromCode(byte code)
  {
    // Returns null for a code that no constant has, such as the byte for 209.
    return codeMap.get(code);
  }

  public enum ResumeType
  {
    None(0),
    Overwrite(1),
    OverwriteAll(2),
    Resume(3),
    ResumeAll(4),
    Skip(5),
    SkipAll(6),
    Error(7);

    byte code;

    ResumeType(int code)
    {
      this.code = (byte) code;
    }

    public final byte getCode()
    {
      return code;
    }
  }

  public enum FileTransferStatus implements Command3.ParamKey
  {
    SocketClosed(0),
    ServerClosed(1),
    DisconnectedByUse(2),
    Success(3),
    DeletionStarted(4),
    DeletionFinished(5),
    DeletingFile(6),
    DeletingEmptyFolder(7),
    ServerManuallyClosed(8);
    byte code;

    FileTransferStatus(int code)
    {
      this.code = (byte) code;
    }

    /**
     * The status, error and parameter enums satisfy Command3.ParamKey by returning their byte code
     * from getId.
     */
    @Override
    public final byte getId()
    {
      return code;
    }
  }

  public enum FileErrorCode implements Command3.ParamKey
  {
    NoError(0),
    InvalidSessionID(1),
    OperationDenied(2),
    GetDir(3),
    FileAlreadyExists(4),
    InvalidPath(5),
    NoFiles(6),
    GetDirAccessDenied(7),
    ServerError(8),
    FTisDisabled(9),
    InvalidResumePosition(10),
    FileSystemError(11),
    CreateDirFailed(12);

    byte code;

    FileErrorCode(int code)
    {
      this.code = (byte) code;
    }

    @Override
    public final byte getId()
    {
      return code;
    }
  }

  public enum FileTransferParameter implements Command3.ParamKey
  {
    ErrorID(0),
    iSessionID(1),
    sDir(2),
    pDirList(3),
    pFileList(4),
    iGetLastError(5),
    sSessionACL(6),
    iMessage(7),
    uiItemsCount(8),
    ui64BytesCount(9),
    bFileSumFinished(10),
    sName(11),
    /**
     * Ids 12 and 14 are not assigned.
     */
    pFileData(13),
    ui64Size(15),
    ui64Start(16),
    bSkipAllFiles(17),
    uiItemsNo(18),
    uiTicks(19),
    eFTResumeType(20),
    iFTVersion(21),
    eEntityAttributes(22),
    sPath(23),
    sClientPath(24),
    sServerPath(25),
    iID(26),
    sFileOrPath(27),
    sNewFileOrPath(28),
    iCRC32(29),
    bRevert(30),
    bIsDirectory(31),
    pFileTimeLastWrite(32);

    byte code;

    FileTransferParameter(int code)
    {
      this.code = (byte) code;
    }

    @Override
    public final byte getId()
    {
      return code;
    }
  }

  public enum FileOperation
  {
    Upload(0xFF00),
    CreateDir(0x01FF),
    Rename(0x02FF),
    Move(0x03FF),
    Delete(0x04FF),
    Download(0x0100);

    /**
     * Kept as an int, unlike the byte codes above, so all 16 bits of values such as 0xFF00
     * survive.
     */
    int mask;

    FileOperation(int value)
    {
      mask = value;
    }
  }
}
