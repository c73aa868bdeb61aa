package com.symevan;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.symevan.utils.AudioUtils;
import com.symevan.utils.DeviceUtils;
import com.symevan.utils.StringUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class AudioCommandSender {
    volatile boolean running = false;

    volatile boolean playbackDone = false;

    private int                  preambleMs        = 1320;

    private int                  sampleRate        = 0;

    /**
     *<ident>Volumen de reproducción</ident>
     */
    private int                  volume            = 0;

    /**
     *<ident>Buffer de silencio que se reproduce cuando no hay datos pendientes</ident>
     */
    short[]                      silenceBuffer     = null;

    /**
     *<ident>AudioTrack Para la reproducción del audio</ident>
     */
    AudioTrack                   audioTrack        = null;

    /**
     *<ident>Número de muestras en un único bit enviado</ident>
     */
    private int                  samplesPerBit     = 0;

    /**
     *<ident>The minimum buffer size para reproducir</ident>
     */
    int                          bufferSize        = 0;

    /**
     *<ident>Nivel de reposo de la señal</ident>
     */
    private short                baseLevel         = 0;

    /**
     *<ident>Nivel de pico de la señal</ident>
     */
    private short                peakLevel         = 0;

    private boolean              variantMode       = false;

    /**
     *<ident>Lista de buffers pendientes de transmitir</ident>
     */
    List                         pendingBuffers    = Collections.synchronizedList(new LinkedList());

    private static boolean       compactMode        = true;

    public static void setCompactMode(boolean enabled){
        compactMode = enabled;
    }

    public AudioCommandSender(SwipeHandler handler,
                    int unusedFirst,
                    int unusedSecond,
                    int volume,
                    short baseLevel,
                    short peakLevel,
                    boolean version) {

        this.preambleMs = 1320;
        this.sampleRate = 44100;

        this.volume = volume;
        this.baseLevel = baseLevel;
        this.peakLevel = peakLevel;
        this.variantMode = version;


        if(version){
            this.samplesPerBit = (int) (2.0 * (this.preambleMs / 1000.0) / (1000.0 / this.sampleRate)) / 8;
        }else{
            this.samplesPerBit = (int) (2.0 * (this.preambleMs / 1000.0) / (1000.0 / this.sampleRate));
        }

        this.silenceBuffer = new short[this.samplesPerBit * 4];
        Arrays.fill(this.silenceBuffer, baseLevel);

        this.bufferSize = AudioTrack.getMinBufferSize(this.sampleRate,
                                                      AudioFormat.CHANNEL_OUT_STEREO,
                                                      AudioFormat.ENCODING_PCM_16BIT);
        this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                                         this.sampleRate,
                                         AudioFormat.CHANNEL_OUT_STEREO,
                                         AudioFormat.ENCODING_PCM_16BIT,
                                         this.bufferSize,
                                         AudioTrack.MODE_STREAM);
        AudioUtils.setVolume(this.audioTrack, this.volume);
    }

    /**
     *<ident>Codifica cada bit como un pulso largo o corto, rellenando hasta un múltiplo del tamaño de buffer</ident>
     */
    private short[] padSamples(short[] bits) {
        int j1buff = (this.sampleRate * 420) / 1000000;
        int j0buff = (this.sampleRate * 280) / 1000000;

        int i = j1buff + j1buff;
        int z = 200 + 200;

        int j = bits.length * i + z;

        if (j < this.bufferSize)
            j = this.bufferSize;
        else if (j % this.bufferSize != 0) {
            j = (j / this.bufferSize + 1) * this.bufferSize;
        }

        short[] output = new short[j];

        Arrays.fill(output, this.baseLevel);

        int k = 0;

        for (int m = 0; m < bits.length; ++m) {

            if (bits[m] == this.baseLevel) {
                for (int p = 0; p < j1buff; ++p) {
                    output[(k++)] = this.peakLevel;
                }

                for (int p = 0; p < j1buff; ++p)
                    output[(k++)] = this.baseLevel;
            }

            else {
                for (int p = 0; p < j0buff; ++p) {
                    output[(k++)] = this.peakLevel;
                }

                for (int p = 0; p < j0buff; ++p) {
                    output[(k++)] = this.baseLevel;
                }
            }
        }

        return output;
    }

    private short[] encodeBits(String data) {
        int dataInt = 0;

        short[] tencodedBuffer = null;
        if (compactMode == true ){
            tencodedBuffer = new short[9];
        }else{
            tencodedBuffer = new short[12];

            tencodedBuffer[dataInt++] = this.peakLevel;// Start bit is always 1
            tencodedBuffer[dataInt++] = this.peakLevel;// Start bit is always 1
        }

        byte[] bytes = data.getBytes();

        int parity = 0;

        for (int m = bytes.length - 1; m >= 0; --m) {
            if (bytes[m] == 48)
                bytes[m] = 0;

            else {
                bytes[m] = 1;
            }

            if (bytes[m] == 1) {
                tencodedBuffer[dataInt++] = this.peakLevel;
            } else {
                tencodedBuffer[dataInt++] = this.baseLevel;
            }
            if (m == bytes.length - 1)
                parity = bytes[m];
            else {
                parity ^= bytes[m];
            }
        }

        if (parity == 1) {
            tencodedBuffer[dataInt++] = this.peakLevel;
        } else {
            tencodedBuffer[dataInt++] = this.baseLevel;
        }

        if(compactMode == false){
            tencodedBuffer[dataInt++] = this.baseLevel;// Stop bit is always 0
        }

        return tencodedBuffer;
    }

    /**
     *<ident>Modula los bits como pulsos con flancos sinusoidales</ident>
     */
    private short[] modulateSine(short[] encodedBuffer) {
        int tIncrement = 0;
        if (variantMode)
            tIncrement = this.samplesPerBit * 10;
        else {
            tIncrement = this.samplesPerBit * 4;
        }

        int n = (encodedBuffer.length) * this.samplesPerBit + tIncrement *
                        2 + (encodedBuffer.length / 12) * tIncrement;

        if (n < this.bufferSize)
            n = this.bufferSize;
        else if (n % this.bufferSize != 0) {
            n = (n / this.bufferSize + 1) * this.bufferSize;
        }

        short[] modFinalBuffer = new short[n];
        Arrays.fill(modFinalBuffer, this.baseLevel);

        double phaseStep = 3.141592653589793D * (1000.0D / (this.preambleMs * 2 / 1000.0D)) /
                        this.sampleRate;

        short s = (short) ((this.peakLevel + this.baseLevel) / 2);

        int indx = 0;

        for (int bit = 0; bit < encodedBuffer.length; ++bit) {
            int idx;
            if ((bit == 0) || (bit % 12 == 0)) {
                for (idx = 0; idx < tIncrement; ++idx) {
                    modFinalBuffer[(indx++)] = this.baseLevel;
                }
            }
            if (encodedBuffer[bit] == this.peakLevel) {
                double j = 4.71238898038469D;
                double sample;
                if ((bit != 0) && (bit % 12 != 0) && (encodedBuffer[(bit - 1)] != this.peakLevel)) {
                    for (idx = 0; idx < this.samplesPerBit / 10; ++idx) {
                        j += 2.0D * phaseStep * 10.0D / 2.0D;
                        sample = s + (this.peakLevel - s) * Math.sin(j);
                        modFinalBuffer[(indx++)] = ((short) (int) sample);
                    }
                    for (idx = this.samplesPerBit / 10; idx < this.samplesPerBit / 3; ++idx)
                        modFinalBuffer[(indx++)] = this.peakLevel;
                } else {
                    if ((bit == 0) || (bit % 12 == 0)) {
                        for (idx = 0; idx < this.samplesPerBit / 10; ++idx) {
                            j += 2.0D * phaseStep * 10.0D / 2.0D;
                            sample = s + (this.peakLevel - s) * Math.sin(j);
                            modFinalBuffer[(indx++)] = ((short) (int) sample);
                        }
                        for (idx = this.samplesPerBit / 10; idx < this.samplesPerBit / 3; ++idx)
                            modFinalBuffer[(indx++)] = this.peakLevel;
                    } else {
                        for (idx = 0; idx < this.samplesPerBit / 3; ++idx) {
                            modFinalBuffer[(indx++)] = this.peakLevel;
                        }
                    }
                }
                if ((bit == 0) || (bit % 12 == 0)) {
                    for (idx = 0; idx < this.samplesPerBit / 6; ++idx) {
                        modFinalBuffer[(indx++)] = this.peakLevel;
                    }

                }

                for (idx = this.samplesPerBit / 3; idx < this.samplesPerBit *
                                2 / 3; ++idx) {
                    modFinalBuffer[(indx++)] = this.peakLevel;
                }
                j = 1.5707963267948966D;

                if ((bit == encodedBuffer.length - 1) ||
                        (bit % 12 == 11) ||
                        (encodedBuffer[(bit + 1)] == this.peakLevel)) {
                    if ((bit == encodedBuffer.length - 1) || (bit % 12 == 11)) {

                        for (idx = this.samplesPerBit * 2 / 3; idx < this.samplesPerBit * 9 / 10; ++idx) {
                            modFinalBuffer[(indx++)] = this.peakLevel;
                        }
                        j = 1.5707963267948966D;
                        for (idx = this.samplesPerBit * 9 / 10; idx < this.samplesPerBit; ++idx) {
                            j += 2.0D * phaseStep * 10.0D / 2.0D;
                            sample = s + (this.peakLevel - s) * Math.sin(j);
                            modFinalBuffer[(indx++)] = ((short) (int) sample);
                        }
                    } else {
                        for (idx = this.samplesPerBit * 2 / 3; idx < this.samplesPerBit; ++idx) {
                            modFinalBuffer[(indx++)] = this.peakLevel;
                        }
                    }
                } else {
                    for (idx = this.samplesPerBit * 2 / 3; idx < this.samplesPerBit * 9 / 10; ++idx) {
                        modFinalBuffer[(indx++)] = this.peakLevel;
                    }
                    for (idx = this.samplesPerBit * 9 / 10; idx < this.samplesPerBit; ++idx) {
                        j += 2.0D * phaseStep * 10.0D / 2.0D;
                        sample = s + (this.peakLevel - s) * Math.sin(j);
                        modFinalBuffer[(indx++)] = ((short) (int) sample);
                    }
                }
            } else {
                for (idx = 0; idx < this.samplesPerBit; ++idx) {
                    modFinalBuffer[(indx++)] = this.baseLevel;
                }
            }
        }

        return modFinalBuffer;
    }

    /**
     *<ident>Modula los bits con transiciones sinusoidales entre niveles</ident>
     */
    private short[] modulatePhase(short[] encodedBuffer) {
        int k = this.samplesPerBit * 2;

        int i = encodedBuffer.length * this.samplesPerBit + k *
                        2 + (encodedBuffer.length / 12) * k;

        if (i < this.bufferSize)
            i = this.bufferSize;
        else if (i % this.bufferSize != 0) {
            i = (i / this.bufferSize + 1) * this.bufferSize;
        }

        short[] outputBuffer = new short[i];
        Arrays.fill(outputBuffer, this.baseLevel);
        double phase = 0.0D;
        double phaseStep = 3.141592653589793D * (1000.0D / (this.preambleMs * 2 / 1000.0D)) /
                        this.sampleRate;
        short s = (short) ((this.peakLevel + this.baseLevel) / 2);

        int n = 0;

        for (int bit = 0; bit < encodedBuffer.length; ++bit) {
            int idx = 0;
            double sample;
            if ((bit == 0) || (bit % 12 == 0)) {
                for (idx = 0; idx < k; ++idx) {
                    outputBuffer[(n++)] = this.baseLevel;
                }
            }

            double rampPhase;
            if (encodedBuffer[bit] == this.peakLevel) {
                if ((bit != 0) && (bit % 12 != 0) && (encodedBuffer[(bit - 1)] != this.peakLevel)) {
                    for (idx = 0; idx < this.samplesPerBit / 3; ++idx) {
                        phase += 3 * phaseStep / 2.0D;
                        sample = s + (this.peakLevel - s) * Math.sin(phase);
                        outputBuffer[(n++)] = ((short) (int) sample);
                    }
                } else {
                    rampPhase = 4.71238898038469D;
                    for (idx = 0; idx < this.samplesPerBit / 3; ++idx) {
                        rampPhase += 2.0 * (phaseStep * 3.0) / 2.0D;
                        sample = s + (this.peakLevel - s) * Math.sin(rampPhase);
                        outputBuffer[(n++)] = ((short) (int) sample);
                    }

                }

                if ((bit == 0) || (bit % 12 == 0)) {
                    for (idx = 0; idx < this.samplesPerBit / 4; ++idx) {
                        outputBuffer[(n++)] = this.peakLevel;
                    }
                }
                for (idx = this.samplesPerBit / 3; idx < this.samplesPerBit * 2 / 3; ++idx) {
                    outputBuffer[(n++)] = this.peakLevel;
                }
                phase = 1.5707963267948966D;
                if ((bit != encodedBuffer.length - 1) && (bit % 12 != 11)) {
                    if (encodedBuffer[(bit + 1)] == this.peakLevel) {
                        for (idx = this.samplesPerBit * 2 / 3; idx < this.samplesPerBit; ++idx) {
                            phase += 2.0D * phaseStep * 3.0D / 2.0D;
                            sample = s + (this.peakLevel - s) * Math.sin(phase);
                            outputBuffer[(n++)] = ((short) (int) sample);
                        }
                    } else
                        for (idx = this.samplesPerBit * 2 / 3; idx < this.samplesPerBit; ++idx) {
                            phase += phaseStep * 3.0 / 2.0D;
                            sample = s + (this.peakLevel - s) * Math.sin(phase);
                            outputBuffer[(n++)] = ((short) (int) sample);
                        }
                }
            } else {
                if ((bit != 0) && (bit % 12 != 0)) {
                    if (encodedBuffer[(bit - 1)] == this.peakLevel) {
                        for (idx = 0; idx < this.samplesPerBit / 3; ++idx) {
                            phase += 3 * phaseStep / 2.0D;
                            sample = s + (this.peakLevel - s) * Math.sin(phase);
                            outputBuffer[(n++)] = ((short) (int) sample);
                        }
                    } else {
                        rampPhase = 1.5707963267948966D;
                        for (idx = 0; idx < this.samplesPerBit / 3; ++idx) {
                            rampPhase += 2.0 * (phaseStep * 3.0) / 2.0D;
                            sample = s + (this.peakLevel - s) * Math.sin(rampPhase);
                            outputBuffer[(n++)] = ((short) (int) sample);
                        }

                    }

                }

                // At the start of a group the low level covers the first two thirds of the bit
                for (idx = ((bit != 0) && (bit % 12 != 0)) ? this.samplesPerBit / 3 : 0; idx < this.samplesPerBit * 2 / 3; ++idx) {
                    outputBuffer[(n++)] = this.baseLevel;
                }
                phase = 4.71238898038469D;
                if ((bit != encodedBuffer.length - 1) && (bit % 12 != 11)) {
                    if (encodedBuffer[(bit + 1)] == this.peakLevel) {
                        for (idx = this.samplesPerBit * 2 / 3; idx < this.samplesPerBit; ++idx) {
                            phase += 3 * phaseStep / 2.0D;
                            sample = s + (this.peakLevel - s) * Math.sin(phase);
                            outputBuffer[(n++)] = ((short) (int) sample);
                        }
                    } else
                        for (idx = this.samplesPerBit * 2 / 3; idx < this.samplesPerBit; ++idx) {
                            phase += 2.0D * phaseStep * 3.0D / 2.0D;
                            sample = s + (this.peakLevel - s) * Math.sin(phase);
                            outputBuffer[(n++)] = ((short) (int) sample);
                        }
                } else
                    for (idx = this.samplesPerBit * 2 / 3; idx < this.samplesPerBit; ++idx)
                        outputBuffer[(n++)] = this.baseLevel;
            }
        }
        return outputBuffer;
    }

    /**
     *<ident>Enviar un nuevo comando por AudioTrack</ident>
     */
    public final void sendHexCommand(String command) {

        String commandToSend;
        if(variantMode){
            commandToSend = "00 00 00 02 "+ command;
        }else{
            commandToSend = command;
        }

        String[] tokens = commandToSend.split(" ");
        long l = 0L;
        short[] encodedBuffer = null;
        int bitCount = 0;
        int bitLength = 0;
        if(compactMode == true){
            bitLength = 9;
        }else{
            bitLength = 12;
        }
        if(compactMode == true){
            //allocate space for NULL BUFFER
            encodedBuffer  = new short[tokens.length * bitLength + bitLength + (bitLength * 2)];
            System.arraycopy(encodeBits(StringUtils.convertHexToBinary( "00")), 0, encodedBuffer, bitCount, bitLength);
            bitCount +=bitLength;
        }else{
            encodedBuffer = new short[tokens.length * bitLength + bitLength];
        }


        for (int i = 0; i < tokens.length; ++i) {
            if ((i > 3 && !variantMode) || (i > 3 && variantMode && (i != 4) && (i != 5 || (tokens.length - 6) < 255))) {
                l += Integer.parseInt(tokens[i], 16);
            }

            System.arraycopy(encodeBits(StringUtils.convertHexToBinary(tokens[i])), 0, encodedBuffer, bitCount, bitLength);
            bitCount += bitLength;
        }

        String hex = Long.toHexString(l % 256L);

        if (hex.length() == 1) {
            hex = "0" + hex;
        }
        System.arraycopy(encodeBits(StringUtils.convertHexToBinary(hex)), 0,
                         encodedBuffer, bitCount, bitLength);
        if(compactMode == true){
            bitCount +=bitLength;
            System.arraycopy(encodeBits(StringUtils.convertHexToBinary( "00")), 0, encodedBuffer, bitCount, bitLength);
            encodedBuffer = padSamples(encodedBuffer);
        }else{


            String manufacturer = DeviceUtils.getManufacturer();
            if (!(DeviceUtils.getModel().equals("SM-T111") ) && (variantMode || "htc".equalsIgnoreCase(manufacturer) || "coolpad".equalsIgnoreCase(manufacturer) || "xiaomi".equalsIgnoreCase(manufacturer)) ){
                encodedBuffer = modulateSine(encodedBuffer);
            }else{
                encodedBuffer = modulatePhase(encodedBuffer);
            }

        }

        synchronized (this.pendingBuffers) {
            this.pendingBuffers.add(encodedBuffer);
            this.pendingBuffers.notifyAll();
        }
    }

    public final boolean isRunning(){
        return this.running;
    }

    public final void start2(){
        if (!this.running) {
            this.running = true;
            this.playbackDone = false;
            new Thread(new AudioPlaybackRunnable(this)).start();
        }
    }

    public final void stop() {
        if (this.running) {
            this.running = false;
            synchronized (this.pendingBuffers) {
                this.pendingBuffers.notifyAll();
            }

            while (!this.playbackDone) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            this.pendingBuffers.clear();
        }
        try {
            if (this.audioTrack != null)
                this.audioTrack.release();
        } catch (Exception  ex) {
        }
        this.audioTrack = null;
    }

}
