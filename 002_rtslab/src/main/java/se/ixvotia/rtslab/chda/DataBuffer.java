package se.ixvotia.rtslab.chda;

/**
 * The buffer class. Holds a fixed number of data records. The size of the
 * buffer is specified on creation of the buffer. 
 */
public interface DataBuffer{
    
    public void putData(String data) throws InterruptedException, Exception;

    public int getNumberOfData();

    public int getSize();

    /**
     * Records come back as field arrays. getData takes the oldest one, while peekData and
     * removeData split that step in two.
     */
    public String[] getData() throws NoDataException;

    public String[] peekData() throws Exception;

    public void removeData() throws NoDataException;

}
