/*
 * Reads each channel's .dsp file whole and takes the stream's shape from the first channel's
 * 0x60-byte header. It works out every chunk size and offset before writing anything, then fills
 * one zeroed buffer of exactly the file's size by moving to absolute positions, and writes it in
 * one go. blockHistory decodes each channel once so that the ADPC chunk can hold the history at
 * each block start. Every channel file must hold at least as much data as the first, because the
 * first one's size sets the block count for all of them.
 */
package us.lorbetec.brawl.rateconv.music;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

/**
 * Builds a BRSTM from one DSP-ADPCM .dsp file per channel: the RSTM header, then the HEAD chunk
 * (stream, track and channel info, with each channel's coefficients and initial and loop context),
 * the ADPC chunk (each channel's history at the start of each block) and the DATA chunk (the
 * channels interleaved in blocks of 0x2000 bytes, 14336 samples). All values are big-endian and
 * every chunk is padded to 0x20 bytes.
 */
public class BrstmBuilder {

  private static final int BLOCK_SIZE = 0x2000;
  public static final int SAMPLES_PER_BLOCK = 14336;
  private static final int DSP_HEADER = 0x60;

  public static void build(File[] dspFiles, File output) throws IOException {
    int channels = dspFiles.length;
    ByteBuffer[] dsp = new ByteBuffer[channels];
    for (int c = 0; c < channels; c++) {
      dsp[c] = ByteBuffer.wrap(Files.readAllBytes(dspFiles[c].toPath()));
    }
    // The sample count, rate, loop flag and loop address come only from channel 0. The other
    // channels give only their coefficients, context and data.
    int totalSamples = dsp[0].getInt(0);
    int rate = dsp[0].getInt(8);
    boolean looping = dsp[0].getShort(0x0C) != 0;
    int loopAddress = dsp[0].getInt(0x10);
    // The loop address counts nibbles, and each 8-byte frame has 16 of them: 2 for its header and
    // 14 for samples. For example, address 34 gives 34/16*14 + 34%16 - 2 = 28 + 2 - 2 = 28.
    int loopStart = looping ? loopAddress / 16 * 14 + loopAddress % 16 - 2 : 0;
    int bytes = dsp[0].limit() - DSP_HEADER;
    // Rounds up, and gives at least one block even with no data. For example, 0x5000 bytes gives 3
    // blocks, with finalBytes 0x1000.
    int blocks = Math.max(1, (bytes + BLOCK_SIZE - 1) / BLOCK_SIZE);
    int finalBytes = bytes - (blocks - 1) * BLOCK_SIZE;
    int finalPadded = pad(finalBytes);
    // Channels go in pairs, so 3 channels make 2 tracks and the last one is mono.
    int tracks = (channels + 1) / 2;

    // HEAD: three references, then the stream info, track table and channel table
    int part1 = 0x18;
    // These offsets are relative to the HEAD body, just after its 8-byte tag and size. The stream
    // info is 0x34 bytes. The track table has a 4-byte count, then an 8-byte reference and a
    // 4-byte entry per track. The channel table has a 4-byte count and an 8-byte reference per
    // channel.
    int part2 = part1 + 0x34;
    int trackInfo = part2 + 4 + 8 * tracks;
    int part3 = trackInfo + 4 * tracks;
    int channelInfo = part3 + 4 + 8 * channels;
    // Each channel entry is an 8-byte reference plus 0x30 bytes of data: the 23 shorts copied
    // below and 2 bytes of padding.
    int headSize = pad(8 + channelInfo + channels * (8 + 0x30));
    // The 8-byte tag and size, then two shorts of history for each channel in each block.
    int adpcSize = pad(8 + blocks * channels * 4);
    int headOffset = 0x40, adpcOffset = headOffset + headSize, dataOffset = adpcOffset + adpcSize;
    // The DATA chunk's 0x20-byte header, then per channel every full block plus the final block
    // padded to 0x20.
    int dataSize = 0x20 + ((blocks - 1) * BLOCK_SIZE + finalPadded) * channels;
    ByteBuffer out = ByteBuffer.allocate(dataOffset + dataSize);

    out.put("RSTM".getBytes("US-ASCII")).putShort((short) 0xFEFF).putShort((short) 0x0100);
    out.putInt(out.capacity()).putShort((short) 0x40).putShort((short) 2);
    out.putInt(headOffset).putInt(headSize).putInt(adpcOffset).putInt(adpcSize).putInt(dataOffset).putInt(dataSize);

    int head = headOffset + 8;
    out.position(headOffset);
    out.put("HEAD".getBytes("US-ASCII")).putInt(headSize);
    out.putInt(0x01000000).putInt(part1).putInt(0x01000000).putInt(part2).putInt(0x01000000).putInt(part3);
    out.position(head + part1);
    out.put((byte) 2).put((byte) (looping ? 1 : 0)).put((byte) channels).put((byte) 0);
    out.putShort((short) rate).putShort((short) 0);
    // The absolute offset of the first sample byte, which lies past DATA's 0x20-byte header.
    out.putInt(loopStart).putInt(totalSamples).putInt(dataOffset + 0x20).putInt(blocks);
    out.putInt(BLOCK_SIZE).putInt(SAMPLES_PER_BLOCK).putInt(finalBytes);
    // Samples in the last block. For example, 54336 samples in 4 blocks leaves 54336 - 3*14336 =
    // 11328.
    out.putInt(totalSamples - (blocks - 1) * SAMPLES_PER_BLOCK).putInt(finalPadded);
    out.putInt(SAMPLES_PER_BLOCK).putInt(4);
    out.put((byte) tracks).put((byte) 0).putShort((short) 0);
    for (int t = 0; t < tracks; t++) {
      out.putInt(0x01000000).putInt(trackInfo + 4 * t);
    }
    for (int t = 0; t < tracks; t++) {
      int first = 2 * t, count = Math.min(2, channels - first);
      // Each track entry holds its channel count, its first channel index, and the second index,
      // or 0 for a mono track.
      out.put((byte) count).put((byte) first).put((byte) (count == 2 ? first + 1 : 0)).put((byte) 0);
    }
    out.put((byte) channels).put((byte) 0).putShort((short) 0);
    for (int c = 0; c < channels; c++) {
      out.putInt(0x01000000).putInt(channelInfo + c * (8 + 0x30));
    }
    for (int c = 0; c < channels; c++) {
      // The channel's reference points 8 bytes past the entry's own start, where its copied data
      // begins.
      out.putInt(0x01000000).putInt(channelInfo + c * (8 + 0x30) + 8);
      // coefficients, gain, initial predictor/scale and history, loop predictor/scale and history
      for (int i = 0x1C; i < 0x4A; i += 2) {
        out.putShort(dsp[c].getShort(i));
      }
      out.putShort((short) 0);
    }

    out.position(adpcOffset);
    out.put("ADPC".getBytes("US-ASCII")).putInt(adpcSize);
    short[][][] history = new short[channels][][];
    for (int c = 0; c < channels; c++) {
      history[c] = blockHistory(dsp[c], blocks);
    }
    // The entries go block by block, with the channels in order inside each block, matching how
    // DATA interleaves them.
    for (int b = 0; b < blocks; b++) {
      for (int c = 0; c < channels; c++) {
        out.putShort(history[c][b][0]).putShort(history[c][b][1]);
      }
    }

    out.position(dataOffset);
    out.put("DATA".getBytes("US-ASCII")).putInt(dataSize).putInt(0x18);
    out.position(dataOffset + 0x20);
    for (int b = 0; b < blocks; b++) {
      int size = b < blocks - 1 ? BLOCK_SIZE : finalBytes;
      for (int c = 0; c < channels; c++) {
        // Block b of channel c starts at the same offset in every .dsp file, so the channels
        // interleave block by block.
        out.put(dsp[c].array(), DSP_HEADER + b * BLOCK_SIZE, size);
        // Only after the final block does the position skip its padding. The buffer from allocate
        // is already zero, so the skipped bytes stay zero.
        out.position(out.position() + (b < blocks - 1 ? 0 : finalPadded - finalBytes));
      }
    }

    FileOutputStream os = new FileOutputStream(output);
    os.write(out.array());
    os.close();
  }

  private static int pad(int size) {
    // Rounds up to a multiple of 0x20: 0x41 gives 0x60, and 0x40 stays 0x40.
    return (size + 0x1F) & ~0x1F;
  }

  /**
   * Decodes a channel to find the two last samples before each block: {hist1, hist2}.
   */
  private static short[][] blockHistory(ByteBuffer dsp, int blocks) {
    short[][] history = new short[blocks][2];
    // The history starts from the initial context in the header. It is recorded before the first
    // frame of each block, which is every 1024 frames (0x2000 / 8).
    int h1 = dsp.getShort(0x40), h2 = dsp.getShort(0x42);
    int frames = (dsp.limit() - DSP_HEADER) / 8;
    for (int f = 0; f < frames; f++) {
      if (f % (BLOCK_SIZE / 8) == 0) {
        history[f / (BLOCK_SIZE / 8)] = new short[] { (short) h1, (short) h2 };
      }
      int header = dsp.get(DSP_HEADER + 8 * f) & 0xFF;
      int scale = header & 0xF;
      // The frame header's high nibble chooses one of the 4-byte coefficient pairs that start at
      // 0x1C, and its low nibble is the shift.
      int coef1 = dsp.getShort(0x1C + 4 * (header >> 4)), coef2 = dsp.getShort(0x1E + 4 * (header >> 4));
      for (int i = 0; i < 14; i++) {
        int b = dsp.get(DSP_HEADER + 8 * f + 1 + i / 2);
        // The shifts sign-extend the nibble. For byte 0xF3, the even index gives -1 (high nibble)
        // and the odd index gives 3.
        int nibble = (i % 2 == 0 ? b << 24 >> 28 : b << 28 >> 28);
        // Addition binds tighter than >>, so the whole sum, rounded by the added 1024, is shifted
        // by 11. The result is then clamped to 16 bits before it becomes the new history.
        int sample = ((nibble << scale) << 11) + 1024 + coef1 * h1 + coef2 * h2 >> 11;
        h2 = h1;
        h1 = Math.max(-32768, Math.min(32767, sample));
      }
    }
    return history;
  }
}
