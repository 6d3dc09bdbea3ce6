/*
 * Builds a multipart/form-data request body once in the constructor and posts it with upload. The
 * body holds one text part per entry of props, then one file part with fileData, closed by the end
 * delimiter. upload sends it with a Bearer token and returns the raw response bytes, or null if
 * any step throws.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public class MultipartUpload {

    byte[] body;
    String url;


    public MultipartUpload(String url, Map<String,String> props, String fieldName, String fileName, String contentType, byte[] fileData) throws IOException {
        this.url = url;
        String boundary = boundary();
        String partHeader = buildPartHeader(boundary, props, fieldName, fileName, contentType);
        // The leading CRLF ends the file bytes and the trailing two dashes mark the end of the
        // whole multipart body.
        String partFooter = "\r\n--"+boundary+"--\r\n";
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // getBytes uses the platform default charset, which decides how non-ASCII keys, values or
        // file names are encoded.
        baos.write(partHeader.getBytes());
        baos.write(fileData);
        baos.write(partFooter.getBytes());
        body = baos.toByteArray();
        baos.close();
    }




    String buildPartHeader(String boundary, Map<String, String> props, String dataFieldName,String filename, String contentType){
        StringBuilder sb = new StringBuilder();
        sb.append("--").append(boundary).append("\r\n");
        // Each entry becomes a text part ended by a fresh delimiter, so the file part can follow
        // directly. For props {a=1} and boundary B the output starts with --B, then the
        // disposition for a, a blank line, 1, then --B. An empty map yields only the opening
        // delimiter.
        for (Iterator<String> i = props.keySet().iterator(); i.hasNext(); ) {
            String key = i.next();
            String value = props.get(key);
            sb.append("Content-Disposition: form-data; name=\"").append(key).append("\"\r\n").append("\r\n").append(value).append("\r\n").append("--").append(boundary).append("\r\n");
        }
        sb.append("Content-Disposition: form-data; name=\"").append(dataFieldName).append("\"; filename=\"")
                .append(filename).append("\"\r\n")
                .append("Content-Type: ").append(contentType).append("\r\n\r\n");
        return sb.toString();
    }



    /**
     * A fixed value, used both in the body and in the Content-Type header in upload, so the two
     * always agree.
     */
    String boundary(){
        return "----------V2ymHFg03ehbqgZCaKO6jy";
    }




    public byte[] upload(String accessToken) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        HttpURLConnection conn=null; InputStream is=null;
        byte[] data = null;
        try  {
            conn = (HttpURLConnection) new URL(url).openConnection();

            conn.setRequestProperty("Content-Type","multipart/form-data; boundary=" + boundary());
            conn.setRequestProperty("Authorization", "Bearer "+accessToken);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);

            OutputStream out = conn.getOutputStream();
            out.write(body);

            out.close();
            is = conn.getInputStream();
            int ch;
            while((ch=is.read())!=-1) baos.write(ch);
            data = baos.toByteArray();
        }
        catch (Exception ex){
            ex.printStackTrace();
        } finally{
            try {
                baos.close();
                if(is!=null) is.close();
                if(conn!=null) conn.disconnect();

            } catch (Exception ex) {
                ex.printStackTrace();
            }  }
        return data;
    }

}
