/*
 * Turns a grid of pixel values, one int per pixel in row-major order, into either a 24-bit BMP
 * byte array or an in-memory Image. Each source pixel becomes a square of scale by scale pixels.
 * In the BMP path, and in the Image path when it is not in colour mode, zero selects the
 * background colour and any other value selects the foreground colour. A null grid gives a plain
 * background image. getByte splits ints into little-endian bytes for the headers, and
 * saveBitmapToFile writes the finished array.
 */
import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class Imagekit
{
  public static byte[] convertToBitmap(int imageData[], int imageWidth, int imageHeight, Color fgColor, Color bgColor, int scale)
  {    
    byte R1=(byte)fgColor.getRed();
    byte G1=(byte)fgColor.getGreen();
    byte B1=(byte)fgColor.getBlue();
    byte R0=(byte)bgColor.getRed();
    byte G0=(byte)bgColor.getGreen();
    byte B0=(byte)bgColor.getBlue();
    // Each BMP row is padded to a multiple of 4 bytes. For example, a width of 5 at scale 2 gives
    // 30 bytes, which is padded by 2 to 32.
    int rowSize=imageWidth*scale*3;
    if ((rowSize%4)!=0) rowSize+=4-(rowSize%4);
    byte imageBytes[]=new byte[rowSize*(imageHeight*scale)];
    
    for (int y=0;y<(imageHeight*scale);y++)
    {
      // BMP rows are stored bottom-up when the height is positive, so image row y goes to scan
      // line height-1-y.
      int yScanLine=(imageHeight*scale-1-y); 
      int n=yScanLine*rowSize;
      for (int x=0;x<(imageWidth*scale);x++)
      {
        imageBytes[n]=B0;
        imageBytes[n+1]=G0;
        imageBytes[n+2]=R0;
        // Every pixel is first set to the background colour in blue, green, red order, then
        // overwritten with the foreground colour if its source value is non-zero. The padding
        // bytes stay zero.
        if (imageData!=null)            
        {
          // Integer division maps the scaled pixel back to its source cell. For example, at scale
          // 2, x values 4 and 5 both read column 2.
          if (imageData[(y/scale)*imageWidth+(x/scale)]!=0)
          {
            imageBytes[n]=B1;
            imageBytes[n+1]=G1;
            imageBytes[n+2]=R1;
          }
        }
        n+=3;        
      } 
    }
    
    byte bitmapInfoHeader[]=new byte[40];
    int bitmapInfoHeaderSize=bitmapInfoHeader.length;
    int imgWidth=imageWidth*scale;
    int imgHeight=imageHeight*scale;
    int planes=1;
    int bitCount=24;
    int compression=0;
    // Zero size is allowed for an uncompressed (compression 0) image.
    int sizeImage=0;
    int XPelsPerMeter=0;
    int YPelsPerMeter=0;
    int clrUsed=0;
    int clrImportant=0;
        
    bitmapInfoHeader[0]=getByte(bitmapInfoHeaderSize,0);
    bitmapInfoHeader[1]=getByte(bitmapInfoHeaderSize,1);
    bitmapInfoHeader[2]=getByte(bitmapInfoHeaderSize,2);
    bitmapInfoHeader[3]=getByte(bitmapInfoHeaderSize,3);
    bitmapInfoHeader[4]=getByte(imgWidth,0);
    bitmapInfoHeader[5]=getByte(imgWidth,1);
    bitmapInfoHeader[6]=getByte(imgWidth,2);    
    bitmapInfoHeader[7]=getByte(imgWidth,3);    
    bitmapInfoHeader[8]=getByte(imgHeight,0);
    bitmapInfoHeader[9]=getByte(imgHeight,1);
    bitmapInfoHeader[10]=getByte(imgHeight,2);    
    bitmapInfoHeader[11]=getByte(imgHeight,3);    
    bitmapInfoHeader[12]=getByte(planes,0);
    bitmapInfoHeader[13]=getByte(planes,1);
    bitmapInfoHeader[14]=getByte(bitCount,0);
    bitmapInfoHeader[15]=getByte(bitCount,1);
    bitmapInfoHeader[16]=getByte(compression,0);
    bitmapInfoHeader[17]=getByte(compression,1);
    bitmapInfoHeader[18]=getByte(compression,2);    
    bitmapInfoHeader[19]=getByte(compression,3);    
    bitmapInfoHeader[20]=getByte(sizeImage,0);
    bitmapInfoHeader[21]=getByte(sizeImage,1);
    bitmapInfoHeader[22]=getByte(sizeImage,2);
    bitmapInfoHeader[23]=getByte(sizeImage,3);
    bitmapInfoHeader[24]=getByte(XPelsPerMeter,0);
    bitmapInfoHeader[25]=getByte(XPelsPerMeter,1);
    bitmapInfoHeader[26]=getByte(XPelsPerMeter,2);
    bitmapInfoHeader[27]=getByte(XPelsPerMeter,3);
    bitmapInfoHeader[28]=getByte(YPelsPerMeter,0);
    bitmapInfoHeader[29]=getByte(YPelsPerMeter,1);
    bitmapInfoHeader[30]=getByte(YPelsPerMeter,2);
    bitmapInfoHeader[31]=getByte(YPelsPerMeter,3);
    bitmapInfoHeader[32]=getByte(clrUsed,0);
    bitmapInfoHeader[33]=getByte(clrUsed,1);
    bitmapInfoHeader[34]=getByte(clrUsed,2);
    bitmapInfoHeader[35]=getByte(clrUsed,3);
    bitmapInfoHeader[36]=getByte(clrImportant,0);
    bitmapInfoHeader[37]=getByte(clrImportant,1);
    bitmapInfoHeader[38]=getByte(clrImportant,2);
    bitmapInfoHeader[39]=getByte(clrImportant,3);
         
    byte bitmapFileHeader[]=new byte[14];
    // The type is written low byte first, so the file begins with the bytes of "BM".
    int bfType=0x4D42;
    // The total file size: 14 + 40 + the pixel bytes. The pixel data starts right after the two
    // headers, at offset 54.
    int bfSize=bitmapFileHeader.length+bitmapInfoHeader.length+imageBytes.length;
    int bfReserved1=0;
    int bfReserved2=0;
    int bfOffBits=bitmapFileHeader.length+bitmapInfoHeader.length;
    
    bitmapFileHeader[0]=getByte(bfType,0);
    bitmapFileHeader[1]=getByte(bfType,1);
    bitmapFileHeader[2]=getByte(bfSize,0);
    bitmapFileHeader[3]=getByte(bfSize,1);
    bitmapFileHeader[4]=getByte(bfSize,2);
    bitmapFileHeader[5]=getByte(bfSize,3);
    bitmapFileHeader[6]=getByte(bfReserved1,0);
    bitmapFileHeader[7]=getByte(bfReserved1,1);    
    bitmapFileHeader[8]=getByte(bfReserved2,0);
    bitmapFileHeader[9]=getByte(bfReserved2,1);    
    bitmapFileHeader[10]=getByte(bfOffBits,0);
    bitmapFileHeader[11]=getByte(bfOffBits,1);
    bitmapFileHeader[12]=getByte(bfOffBits,2);    
    bitmapFileHeader[13]=getByte(bfOffBits,3);
    
    byte bitmap[]=new byte[bitmapFileHeader.length+bitmapInfoHeader.length+imageBytes.length];
    int n=0;
    for (int i=0;i<bitmapFileHeader.length;i++) bitmap[n++]=bitmapFileHeader[i];
    for (int i=0;i<bitmapInfoHeader.length;i++) bitmap[n++]=bitmapInfoHeader[i];
    for (int i=0;i<imageBytes.length;i++) bitmap[n++]=imageBytes[i];
    
    return bitmap;
  }
 
  /**
   * Returns false if the file cannot be opened or written; the stream is closed even when the
   * write fails.
   */
  public static boolean saveBitmapToFile(String fileName, byte[] data)
  {
    boolean ok=false; 
    try
    {
      FileOutputStream fout=new FileOutputStream(fileName);
      try { fout.write(data); } finally { fout.close(); }
      ok=true;
    }
    catch(FileNotFoundException e) {}
    catch(IOException e) {}    
    
    return ok;        
  }
  
  /**
   * Extracts byte number byteNo, where 0 is the least significant byte. For example, for 0x4D42,
   * byte 0 is 0x42 and byte 1 is 0x4D. The unsigned shift keeps negative values from sign-filling.
   */
  public static byte getByte(int dword, int byteNo)
  {
    return (byte)((dword>>>(byteNo*8))&0x000000ff);
  }
  
  public static Image convertToImage(int imageData[], int imageWidth, int imageHeight, Color fgColor, Color bgColor, int scale, boolean isColored)
  {
    BufferedImage bufImage=new BufferedImage(imageWidth*scale,imageHeight*scale,BufferedImage.TYPE_INT_RGB);
    int foreRGB=fgColor.getRGB();
    int backRGB=bgColor.getRGB();
    
    for (int y=0;y<scale*imageHeight;y++)
    {
      for (int x=0;x<scale*imageWidth;x++)
      {
        int rgb;
        // A null grid paints every pixel with the background colour.
        if (imageData==null) bufImage.setRGB(x,y,backRGB);
        else
        {
          int color=imageData[y/scale*imageWidth+x/scale];
          if (!isColored)
          {
            if (color==0) rgb=backRGB;
            else rgb=foreRGB;
          }
          else
          {            
            // In colour mode the source int is used as RGB directly. Only its low 24 bits are
            // kept, so any alpha byte is dropped; for example, 0xFF123456 becomes 0x123456.
            rgb=((color>>16)&0xff)*0x10000+((color>>8)&0xff)*0x100+(color&0xff);
          }          
          bufImage.setRGB(x,y,rgb);
        }
      }
    }
    
    return bufImage;
  }

}
