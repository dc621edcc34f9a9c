package USB;

/**
 * Wraps a native transfer pointer. A pointer of 0 means the transfer has been freed.
 */
public class Transfer {
    /**
     * This flag is false while a submitted transfer is in flight. Only a failed submit or
     * CheckStatus with 0 or 3 sets it back, which keeps Release and finalize from freeing a
     * transfer that is in flight. It
     * is volatile so a change made on one thread is seen on another.
     */
    private volatile boolean CanFreeTransfer;
    public volatile int TransferStatus;
    public int ActualLength;
    private long Transfer;

    public Transfer(final long Transfer) {
        CanFreeTransfer = true;
        // -1: no status reported yet
        TransferStatus = -1;
        ActualLength = 0;
        this.Transfer = Transfer;
    }

    public long GetNative() {
        return Transfer;
    }

    public void Release() {
        if (CanFreeTransfer) {
            FreeTransfer();
        }
    }


    @Override
    protected void finalize() throws Throwable {
        Release();
        super.finalize();
    }


    public boolean IsFree() {
        return (Transfer == 0);
    }

    public boolean CanFree() {
        return CanFreeTransfer;
    }

    public static Transfer AllocTransfer(final int NumberOfIsoPackets) throws Exception {
        return new Transfer(Libusb.AllocTransfer(NumberOfIsoPackets));
    }

    /**
     * The flag is cleared before submitting. If submit fails, the flag is set back so Release can
     * still free the transfer.
     */
    public int SubmitTransfer() {
        CanFreeTransfer = false;
        TransferStatus = -1;
        final int Result = Libusb.SubmitTransfer(Transfer);
        if (Result != 0) {
            CanFreeTransfer = true;
        }
        return Result;
    }

    public void CancelTransfer() {
        if (Transfer != 0) {
            Libusb.CancelTransfer(Transfer);
        }
    }

    /**
     * Ignores CanFreeTransfer. Call it only when the transfer is not in flight. Afterwards Release
     * does nothing, and a repeat call makes no native call.
     */
    public void FreeTransfer() {
        if (Transfer != 0) {
            Libusb.FreeTransfer(Transfer);
            Transfer = 0;
        }
        ActualLength = 0;
        CanFreeTransfer = false;
    }


    public void SetIsoPacketLength(final int IsoPacketLength) {
        if (Transfer != 0) {
            Libusb.SetIsoPacketLength(Transfer, IsoPacketLength);
        }
    }


    //用于判断提交的异步任务是否完成
    public void CheckStatus(final int Status) {
        // Any other status is recorded but leaves the transfer not freeable through Release.
        switch (Status) {
            case 0: // completed
            case 3: // cancelled
                CanFreeTransfer = true;
                break;
        }
        TransferStatus = Status;
    }


    public int HandleEventsCompleted(long Context) {
        return Libusb.HandleEventsCompleted(Context, Transfer);
    }

    public static int HandleEvents(Context Context1) {
        return Libusb.HandleEvents(Context1.getNativePointer());
    }


    public static void SetTransferCallback(Object CallbackObject, String CallbackClassName, String CallbackMethodName) {
        Libusb.SetTransferCallback(CallbackObject, CallbackClassName, CallbackMethodName);
    }

    public static void SetTransferCallbackForUACFeedback(Object CallbackObject, String CallbackClassName, String CallbackMethodName) {
        Libusb.SetTransferCallbackForUACFeedback(CallbackObject, CallbackClassName, CallbackMethodName);
    }

    public void Fill(final byte[] Data, final int Length, final int NumberOfIsoPackets) {
        Libusb.FillTransfer(Transfer, Data, Length, NumberOfIsoPackets);
    }

    public void CancelTransferSync() {
        Libusb.CancelTransfer(Transfer);
    }
}
