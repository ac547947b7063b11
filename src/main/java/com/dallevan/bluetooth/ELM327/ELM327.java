package com.dallevan.bluetooth.ELM327;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class ELM327 {
	//parâmetros para conexão bluetooth
	static final UUID MY_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
	List<IELM327Listener> listeners = new ArrayList<IELM327Listener>();
	byte[] buffer;
	BluetoothAdapter mBluetoothAdapter = null;
	BluetoothConnector connector = null;
	InputStream instr = null;
	OutputStream ostr = null;
	BluetoothConnector.BluetoothSocketWrapper wrapper = null;
	boolean encontrado = false;
	boolean emparejado = false;
	BluetoothDevice obdDevice = null;
	String currentCommand = ""; // Comando a ser enviado para ELM327.
	volatile boolean connected = false; // Se conectou-se ao bluetooth
	String strbuffer = ""; // String responsável por receber os dados do ELM327.
	ConnectedThread mConnectedThread; // Thread de controle
	String protocol = ""; // Protocolo de comunicação com a ECU
	int protocol_number = 0; // Número do protocolo.
	boolean init = false; // Set once the device is found or the search is given up; later broadcasts are ignored
	int pid_index = 0; // PID atual
	boolean socketConnected = false;
	PIDs pids = null; // Objeto contendo os PIDs
	List<Integer> pidsToRead = new ArrayList<Integer>();
	private Context context;
	int readsCount = 0;
	int discoveryIntents = 0;

	final static String GET_PROTOCOL = "ATDP";
	final static String RESET = "ATZ";
	final static String GET_NUM_PROTOCOL = "ATDPN";
	final static String SET_PROTOCOL_0 = "ATSP0";
	final static String SUPPORTED_DATA = "0100";
	final static String GET_ERRORS = "03";
	final static String GET_ERRORS_MODE7 = "07";
	final static String DEL_ERRORS = "04";
	final static String SOFTRESET = "ATWS";

	public ELM327() {

	}

	@SuppressWarnings("unused")
	private class ConnectedThread extends Thread {
		public ConnectedThread() {

		}

		public void run() {
			while (connected) {
				if (pidsToRead.size() > 0) {
					fillBuffer();
					// The reply to the previous command is handled before the next one is sent,
					// because SendCommand clears the buffer.
					if (strbuffer != "") {
						//se o comando atual for para leitura de pids
						if (currentCommand.equals(GET_ERRORS) || currentCommand.equals(DEL_ERRORS) || currentCommand.equals("")) {
							//do nothing. 
							//neste caso o próprio método de leitura irá tratar as mensagens do buffer
						} else {
							//processar valores retornados
							processDatas(strbuffer);
						}
					}
					wait_time();
					selectNextPID();
					if (currentCommand != "") {
						if (pidsToRead.size() > 0) {
							SendCommand(currentCommand);
						}
					}
				} else {
					wait_time();
				}
			}
		}

		/**
		 * Round-robin over the requested PIDs. For example, with [5,12,13] and a current value of
		 * 13, it wraps to 5. If the current PID is not in the list, indexOf gives -1 and the next
		 * one is the first. It holds the ELM327's lock, so the list cannot change in between.
		 */
		private void selectNextPID() {
			synchronized (ELM327.this) {
				if (pidsToRead.size() == 0) return;
				//pega próximo pid. Lembrar que aqui eu guardo o índice no meu sistema próprio.
				int curIndex = pidsToRead.indexOf(pid_index);
				if (curIndex == pidsToRead.size() - 1) {
					curIndex = 0;
				} else {
					curIndex++;
				}
				pid_index = pidsToRead.get(curIndex);
				currentCommand = "01" + pids.getCommand(pid_index);
			}
		}
	}

	public String getProtocol() {
		return this.protocol;
	}

	/**
	 * Inclui um pid para leitura.
	 * @param pid
	 */
	public synchronized void addPidToRead(int pid) {
		this.pidsToRead.add(pid);
	}

	/**
	 * Remove todos os pids que estão sendo lidos.
	 */
	public synchronized void clearPidsToRead() {
		this.pidsToRead.clear();
	}

	/**
	 * Retorna lista dos PIDs implementados pelo sistema
	 * @return
	 */
	public PIDs getPids() {
		return this.pids;
	}

	/**
	 * Retorna lista com os códigos dos PIDs a serem lidos.
	 * @return
	 */
	public List<Integer> getPidsToRead() {
		return this.pidsToRead;
	}

	/**
	 * Inclui uma listener na lista
	 * @param listener
	 */
	public void addListener(IELM327Listener listener) {
		listeners.add(listener);
	}

	/**
	 * Remove uma listener da lista.
	 * @param listener
	 */
	public void removeListener(IELM327Listener listener) {
		listeners.remove(listener);
	}

	/** 
	 * Chama o evento ValueChange nas listener implementadas.
	 * @param index - índice do pid
	 * @param value - Valor do pid
	 */
	public void onValueChanged(int index, double value) {
		for (IELM327Listener listener : listeners) {
			// Units are looked up by PID index, so the index must exist in pids.items.
			listener.OnValueChanged(index, value, pids.items.get(index).getUnits());
		}
	}

	/** 
	 * Chama o evento ELMStatusChange nas listener implementadas.
	 * @param value - valor que indica o status do ELM327.
	 * 		-1 = Não encontrado pareado, 0=Não possui bluetooth, 1=conectado
	 */
	public void onELMStatusChanged(int value) {
		if (value == -1) {
			// Each finished discovery without the device adds one, so listeners hear -1 only after
			// the fourth failed search; the counter then resets.
			if (discoveryIntents >= 4) { //não podem passar de 3 intentos e o ELM não verificado
				discoveryIntents = 0;
				// Gives up: a new connect is another ELM327's, whose broadcasts this one ignores.
				init = true;
				for (IELM327Listener listener : listeners) {
					listener.OnELMStatusChanged(value);
				}
			} else { //tenta inicializar um novo discovery			
				mBluetoothAdapter.cancelDiscovery(); //cancela qualquer busca em execução
				mBluetoothAdapter.startDiscovery(); //inicia uma nova busca
			}
		} else {
			if (value == 0) {
				// Posted to the main thread, so that a listener added right after Initialize,
				// which reports a switched-off adapter at once, still hears it.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						for (IELM327Listener listener : listeners) {
							listener.OnELMStatusChanged(0);
						}
					}
				});
			} else {
				for (IELM327Listener listener : listeners) {
					listener.OnELMStatusChanged(value);
				}
			}

		}
	}

	/**
	 * Inicializa o broadcast e busca um dispositivo ELM327 emparelhado.
	 * @param context - contexto da aplicação a qual está pedindo a inicialização.
	 */
	public void Initialize(Context context) {
		try {

			// Register for broadcasts when a device is discovered
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// getDefaultAdapter returns null when the device has no Bluetooth. The resulting
			// exception is caught below and reported as status 0.
			if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
				onELMStatusChanged(0); //indica que o bluetooth está desligado
			} else {
				IntentFilter filter = new IntentFilter(
						BluetoothDevice.ACTION_FOUND);
				// Both actions go to the same receiver, which connects on the device found and
				// retries on discovery finished.
				context.registerReceiver(mReceiver, filter);

				// Register for broadcasts when discovery has finished
				filter = new IntentFilter(
						BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
				context.registerReceiver(mReceiver, filter);
				mBluetoothAdapter.startDiscovery();
				this.context = context;
				// pids is created only when the adapter is on. Until then any call that reads it
				// fails.
				this.pids = new PIDs();
			}
		} catch (Exception e) {
			onELMStatusChanged(0);
		}
	}

	/**
	 * Finaliza as variáveis principais.
	 */
	public synchronized void Finalize() {
		this.pidsToRead.clear();
		// Ends the reader thread and stops the discovery broadcasts from reaching this object.
		connected = false;
		context.unregisterReceiver(mReceiver);
		try {
			// Each stream is closed in order; an IOException skips the closes after it.
			instr.close();
			ostr.close();
			wrapper.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		connector = null;
		mBluetoothAdapter = null;
	}
	
	public synchronized void stopGettingValue(){
		// An empty list puts the thread into idle waits, and an empty command stops the next reply
		// from being processed.
		this.pidsToRead.clear();
		this.currentCommand = "";
		
	}

	/** 
	 * Lê o núemro de erros e os erros, em formato DTC, como por exemplo, P1234.
	 * @return lista com os erros em formato DTC.
	 */
	public List<String> getErrorCodes() {
		List<String> ret = new ArrayList<String>();
		for (int cont = 0; cont < 3; cont++) {
			try {
				// Drains old data, then clears it so that only the 03 reply is parsed. There are
				// up to three attempts, and a NO DATA result counts as an answer and stops the
				// loop.
				fillBuffer();
				strbuffer = "";
				SendCommand(GET_ERRORS);
				Thread.sleep(2000);
				fillBuffer();
				ret = processErrors(strbuffer);
				if (ret.size() > 0) {
					break;
				}
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
		return ret;
	}

	/** 
	 * Lê o freeze frame 0 (modo 02): o DTC que o gravou e os valores dos PIDs disponíveis.
	 * @return freeze frame; o código fica "" se o veículo não tem nenhum.
	 */
	public FreezeFrame getFreezeFrame() {
		FreezeFrame ret = new FreezeFrame();
		// PID 02 holds the DTC that stored the frame; "00 00" means there is none.
		String[] datas = getFreezeFrameDatas(2);
		if (datas == null || datas.length < 2 || (datas[0] + datas[1]).equals("0000")) {
			return ret;
		}
		ret.setDtcCode(translateErrorCode(datas[0] + datas[1]));
		for (int index = 0; index < pids.items.size(); index++) {
			PID pid = pids.items.get(index);
			// Only measured values (those with units) that the vehicle supports are asked for.
			if (!pid.getAviable() || pid.getUnits().equals("")) {
				continue;
			}
			datas = getFreezeFrameDatas(index);
			if (datas != null) {
				int val1 = Integer.parseInt(datas[0], 16);
				int val2 = datas.length > 1 ? Integer.parseInt(datas[1], 16) : 0;
				ret.addPID(new PID(pid.getName(), pid.getUnits(), true, pids.getValue(index, val1, val2)));
			}
		}
		return ret;
	}

	/** 
	 * Lê um PID do freeze frame 0.
	 * @param index - índice do pid
	 * @return os bytes de dados em hexa, ou null se não houve resposta ou NO DATA.
	 */
	private String[] getFreezeFrameDatas(int index) {
		// The ELM327 answers in upper case, e.g. "020C00" gets "42 0C 00 1A F8".
		String pid = pids.getCommand(index).toUpperCase();
		String header = "42 " + pid + " 00 ";
		for (int cont = 0; cont < 3; cont++) {
			try {
				fillBuffer();
				strbuffer = "";
				SendCommand("02" + pid + "00");
				Thread.sleep(500);
				fillBuffer();
				if (strbuffer.contains("NO DATA")) {
					return null;
				}
				int index1 = strbuffer.indexOf(header);
				int index2 = strbuffer.indexOf(">", index1);
				if (index1 >= 0 && index2 > index1) {
					return strbuffer.substring(index1 + header.length(), index2).trim().split(" ");
				}
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
		return null;
	}

	public List<String> getErrorCodesMode7() {
		List<String> ret = new ArrayList<String>();
		for (int cont = 0; cont < 3; cont++) {
			try {
				// Same sequence as getErrorCodes, with mode 07.
				fillBuffer();
				strbuffer = "";
				SendCommand(GET_ERRORS_MODE7);
				Thread.sleep(2000);
				fillBuffer();
				ret = processErrors(strbuffer);
				if (ret.size() > 0) {
					break;
				}
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
		return ret;
	}

	/** 
	 * Apaga os erros atuais.
	 */
	public void deleteErrors() {
		try {
			SendCommand(DEL_ERRORS);
			Thread.sleep(2000);
			fillBuffer();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Informa se o ELM327 está conectado.
	 * @return Verdadeiro ou falso
	 */
	public boolean isConnected() {
		return this.connected;
	}

	/**
	 * Recoloca o objeto em uma nova conexão. Esta deve existir.
	 */
	public void reconnect() {
		// This local flag only ends the loop; the field connected is not changed here. There are
		// at most 11 attempts, 2 seconds apart.
		boolean connected = false;
		int c=0;
		while (!connected && c <= 10) {
			c++;
			try {
				connector = new BluetoothConnector(obdDevice, true,
						mBluetoothAdapter, null);
				wrapper = connector.connect();
				ostr = wrapper.getOutputStream();
				instr = wrapper.getInputStream();
				connected = true;
			} catch (IOException e) {
				e.printStackTrace();
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Busca os PIDs aviables do veículo
	 * @throws InterruptedException
	 */
	private void getSupportedDatas() throws InterruptedException {
		int index1, index2; //índices para substring
		for (int cont = 0; cont < 20; cont++) {
			strbuffer = "";
			SendCommand(SUPPORTED_DATA);
			Thread.sleep(500);
			fillBuffer();
			// Waits for a reply that has the 41 00 header and the prompt, then cuts from the
			// header to the prompt.
			if ((strbuffer.split(" ").length > 2)
					&& ((strbuffer.contains("41 00")))
					&& (strbuffer.contains(">"))) {
				index1 = strbuffer.indexOf("41 00"); //Pode vir 7E8, mas não importa
				index2 = strbuffer.indexOf(">", index1);
				if (index2 > index1) {
					strbuffer = (String) strbuffer.subSequence(index1, index2);
					processSuporterDatas(strbuffer);
					break;
				}
			}
		}
	}

	/** 
	 * Dependendo do protocolo utilizado, pausa por uma quantidade de tempo.
	 *
	 */
	private void wait_time() {
		try {
			// Slower K-line and J1850 buses get longer pauses. For protocol 0 or an unknown number
			// there is no pause, so the read loop runs without sleeping.
			switch (protocol_number) {
				case 1:
					Thread.sleep(200);
					break; //SAE J1850 PWM (41.6 kbaud)
				case 2:
					Thread.sleep(200);
					break; //SAE J1850 VPW (10.4 kbaud)
				case 3:
					Thread.sleep(300);
					break; //ISO 9141-2 (5 baud init)
				case 4:
					Thread.sleep(300);
					break; //ISO 14230-4 KWP (5 baud init)
				case 5:
					Thread.sleep(300);
					break; //ISO 14230-4 KWP (fast init)
				case 6:
					Thread.sleep(100);
					break; //ISO 15765-4 CAN (11 bit ID, 500 kbaud)
				case 7:
					Thread.sleep(100);
					break; //ISO 15765-4 CAN (29 bit ID, 500 kbaud)
				case 8:
					Thread.sleep(100);
					break; //ISO 15765-4 CAN (11 bit ID, 250 kbaud)
				case 9:
					Thread.sleep(100);
					break; //ISO 15765-4 CAN (29 bit ID, 250 kbaud)
				default:
					break;
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Realiza a inicialização do ELM327 no qual irá enviar os comandos necessários para tornar o ELM operacional.
	 * @throws InterruptedException
	 */
	private void initializeELM() throws InterruptedException {
		//reseta ELM327
		Thread.sleep(2000);
		SendCommand(SOFTRESET);
		Thread.sleep(2000);
		fillBuffer();
		SendCommand(RESET);
		Thread.sleep(200);
		fillBuffer();
		//seta protocolo = 0 (protocolo automático)
		SendCommand(SET_PROTOCOL_0);
		// Automatic protocol search can take seconds, so the first 0100 also gets 5 seconds.
		Thread.sleep(5000);
		fillBuffer();
		//envia comando para busca dos dispositivos válidos.
		SendCommand(SUPPORTED_DATA);
		Thread.sleep(5000);
		fillBuffer();
		//envia comando para discoberta do protocolo automático
		SendCommand(GET_PROTOCOL);
		Thread.sleep(200);
		fillBuffer();
		//faz novamente para que o ELM fique preparado para obter o protocolo
		SendCommand(SUPPORTED_DATA);
		Thread.sleep(200);
		fillBuffer();
		//aguarda pelo protocolo. É necessário por duas vezes.
		SendCommand(GET_PROTOCOL);
		Thread.sleep(200);
		fillBuffer();
		SendCommand(GET_PROTOCOL);
		Thread.sleep(200);
		fillBuffer();
		getUsedProtocol();
		//busca quais dados são suportados. O processamento sairá no objeto pids
		getSupportedDatas();
		if (connected) {
			onELMStatusChanged(1);
			//inicia a thread
			mConnectedThread = new ConnectedThread();
			mConnectedThread.start();
		} else {
			onELMStatusChanged(0);
		}
	}

	/**
	 * Envia um comando para o ELM327
	 * @param command
	 */
	private void SendCommand(String command) {

		try {
			String cmd;
			byte[] arrayBytes;
			// Any unread reply is discarded before the next command.
			strbuffer = "";
			cmd = command.replace(",", "");
			int len = cmd.length();
			arrayBytes = new byte[len + 1];
			for (int cont = 0; cont < len; cont++) {
				arrayBytes[cont] = cmd.substring(cont, cont + 1).getBytes()[0];
			}
			// The ELM327 executes a command only after the carriage return.
			arrayBytes[arrayBytes.length - 1] = 13;
			try {
				ostr.write(arrayBytes);
			} catch (IOException e) {
				// Se ocorreu erro, provavelmente o socket foi fechado.
				// reconecta o socket;
				reconnect();
				ostr.write(arrayBytes);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	// The BroadcastReceiver that listens for discovered devices
	// Este Broadcast controlará todo o relacionamento com o dispositivo ELM.
	// Irá inicializá-lo e validá-lo.
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (init) {
					return;
				}
				String action = intent.getAction();

				// When discovery finds a device
				if (BluetoothDevice.ACTION_FOUND.equals(action)) {
					// Get the BluetoothDevice object from the Intent
					BluetoothDevice device = intent
							.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					if (device != null) {
						if (device.getName() != null) {
							Thread.sleep(2000);
							// Verifica se o dispositivo encontrado é o OBD
							if (device.getName().equals("OBDII")) {
								encontrado = true;
								if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
									emparejado = true;
									obdDevice = device;
									init = true; // the device is handled once, by this object only
									// Connecting and setting the ELM327 up take over 20 seconds, so
									// they run off the main thread; a failure is reported as status 0.
									new Thread() {
										public void run() {
											try {
												reconnect();
												//envia os comandos de inicialização e busca pelos PIDs aceitos.
												//O resultado já é setado no objeto pids
												Thread.sleep(2000);
												initializeELM();
											} catch (Exception e) {
												onELMStatusChanged(0);
											}
										}
									}.start();
								}
							}
						}
					}
					// When discovery is finished,
				} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
						.equals(action)) {
					if (!encontrado) { //se não encontrou, inicia outro discovery
						discoveryIntents++;
						onELMStatusChanged(-1);
					}
				}
			} catch (Exception e) {
				// Any failure while handling the broadcast is reported as status 0.
				onELMStatusChanged(0);
			}
		}

	};

	/**
	 * Obtém o protocolo de comunicação utilizado pelo veículo.
	 */
	private void getUsedProtocol() {
		for (int cont = 0; cont < 20; cont++) {
			try {
				strbuffer = "";
				SendCommand(GET_NUM_PROTOCOL);
				Thread.sleep(500);
				fillBuffer();
				if (processGetProtocol(strbuffer)) {
					// Only a recognized protocol marks the link as connected, and initializeELM
					// decides between status 1 and 0 on this flag.
					connected = true;
					break;
				}
				Thread.sleep(200);
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
	}

	/**
	 * Trata o comando GET_PROTOCOL.
	 * @param strDatas
	 * @return Retorna verdadeiro se foi validado
	 */
	private boolean processGetProtocol(String strDatas){
		boolean ret=false;		
		// Requires the echoed ATDPN. Later matches overwrite earlier ones, and a protocol set by
		// an earlier call also counts as success.
		if (strDatas.contains("ATDPN")) {
			if (strDatas.contains("A1")) { protocol="SAE J1850 PWM (41.6 kbaud)";protocol_number=1; }
			if (strDatas.contains("A2")) {protocol="SAE J1850 VPW (10.4 kbaud)";protocol_number=2;}
			if (strDatas.contains("A3")) {protocol="ISO 9141-2 (5 baud init)";protocol_number=3;}
			if (strDatas.contains("A4")) {protocol="ISO 14230-4 KWP (5 baud init)";protocol_number=4;}
			if (strDatas.contains("A5")) {protocol="ISO 14230-4 KWP (fast init)";protocol_number=5;}
			if (strDatas.contains("A6")) {protocol="ISO 15765-4 CAN (11 bit ID, 500 kbaud)";protocol_number=6;}
			if (strDatas.contains("A7")) {protocol="ISO 15765-4 CAN (29 bit ID, 500 kbaud)";protocol_number=7;}
			if (strDatas.contains("A8")) {protocol="ISO 15765-4 CAN (11 bit ID, 250 kbaud)";protocol_number=8;}
			if (strDatas.contains("A9")) {protocol="ISO 15765-4 CAN (29 bit ID, 250 kbaud)";protocol_number=9;}
			if (!protocol.equals("")) {
				ret=true;
			}
		}
		return ret;
	}

	/** 
	 * Processa as strings retornadas pelo veículo e preenche os valores atuais dos PIDs.
	 * Após, chama o evento OnValueChanged
	 * @param strDatas - string do buffer para processar.
	 */
	private void processDatas(String strDatas) {
		int index, val1, val2;
		double val;

		// Tokens are the echoed command followed by the reply. For example, "010C 41 0C 1A F8"
		// gives A at index 3 and B at index 4. An empty or missing byte counts as 0.
		String[] hexstr = extractFrame(strDatas).split(" ");
		if (hexstr.length > 3) {
			try {
				//pegando em hexa os dois possíveis valores de B(1) e B(2).
				if (!hexstr[3].equals("")) {
					val1 = Integer.parseInt(hexstr[3], 16);
				} else {
					val1 = 0;
				}
				if ((hexstr.length > 4) && (!hexstr[4].equals(""))) {
					val2 = Integer.parseInt(hexstr[4], 16);
				} else {
					val2 = 0;
				}
				//obter o índice do PID que está sendo processado a partir do código retornado pelo ELM327.
				index = getIndex(hexstr[0]);
				//Obter o valor final exibido na tela.
				val = pids.getValue(index, val1, val2);
				//Chamar evento ValueChange
				onValueChanged(index, val);
			} catch (Exception e) {
			}
		}
		//remover do Buffer
		strbuffer = strbuffer.substring(strbuffer.indexOf(">") + 1);
	}

	/**
	 * Obtém o índice do pids a partir de um Código PID. Por ex.: 010C, retornará 12 (Comando=0C, índice=12).
	 * @param strDatas - string com dados para processar e obter o índice.
	 * @return Retorna o índice
	 */
	private int getIndex(String strDatas) {
		// Strings shorter than four characters map to index 0.
		int ret = 0;
		if (strDatas.length() >= 4) {
			ret = Integer.parseInt(strDatas.substring(2), 16);
		}
		return ret;
	}

	/** 
	 * Extrai o dado em Buffer (strDatas) para que o Dev possa processar.
	 * @param strDatas - Dados que vieram do ELM327.
	 * @return Retorna a string para o DEV.
	 */
	private String extractFrame(String strDatas) {
		String ret = "";
		int index1, index2;
		// Tries the command of each index from 0 to 32 and takes the first echo that appears
		// before the prompt. If none matches, the result is "", which the caller skips because it
		// splits into a single token.
		for (int cont = 0; cont < 33; cont++) {
			index1 = strDatas.indexOf("01" + pids.getCommand(cont));
			index2 = strDatas.indexOf(">");
			if (index1 >= 0 && index2 > index1) {
				ret = strDatas.substring(index1, index2);
				break;
			}
		}
		return ret;
	}

	/** 
	 * Método para tratar o retorno do ELM327 ao receber o comando 0100.
	 * @param strDatas - string com os Datas retornadas.
	 */
	private void processSuporterDatas(String strDatas) {
		String strHex;
		String s = "";
		int index = strDatas.indexOf("41 00");
		// Tokens 2 to 5 after "41 00" are data bytes A to D, so at least six tokens must be
		// present.
		s = strDatas.substring(index);
		//o segundo par é o número da ID, já tratada. 
		strHex = s.split(" ")[2] + s.split(" ")[3] + s.split(" ")[4]
				+ s.split(" ")[5];
		int[] array = stringToIntArray(strHex);
		pids.setAviables(array);
	}

	/** 
	 * Traduz o erro obtido quando se utiliza o comando 03.
	 * @param error_code - Código retornado pelo ELM327 facilmente traduzível.
	 * @return Retorna o erro em formato DTC.
	 */
	private String translateErrorCode(String error_code) {
		String ret = "";

		// The first hex digit picks both the letter and the first DTC digit: 0-3 give P, 4-7 give
		// C, 8-11 give B and 12-15 give U, and the digit is the value mod 4. For example, "5123"
		// becomes "C1123" and "0133" becomes "P0133".
		int error = Integer.parseInt(error_code.substring(0, 1), 16);

		switch (error) {
			case 0: ret = "P0"; break;
			case 1: ret = "P1"; break;
			case 2: ret = "P2"; break;
			case 3: ret = "P3"; break;
			case 4: ret = "C0"; break;
			case 5: ret = "C1"; break;
			case 6: ret = "C2"; break;
			case 7: ret = "C3"; break;
			case 8: ret = "B0"; break;
			case 9: ret = "B1"; break;
			case 10: ret = "B2"; break;
			case 11: ret = "B3"; break;
			case 12: ret = "U0"; break;
			case 13: ret = "U1"; break;
			case 14: ret = "U2"; break;
			case 15: ret = "U3"; break;
		}

		return ret + error_code.substring(1);
	}

	/** 
	 * Processa os erros a partir dos dados recebidos do veículo.
	 * @param strDatas - Dados retornados do veículo
	 * @return - Lista dos erros retornados em formato DTC.
	 */
	private List<String> processErrors(String strDatas) {

		List<String> codes = new ArrayList<String>();

		// This checks the field strbuffer rather than the parameter.
		if (!strbuffer.contains("NO DATA")) {
			if (strDatas.contains(":")) {
				codes = processErrorsType1(strDatas);
			} else {
				codes = processErrorsType2(strDatas);
			}
		} else {
			codes.add("NO DATA");
		}

		return codes;
	}

	/**
	 * Processa os erros retornados pelo veículo conforme "Type1".
	 * @param strDatas - Dados obtidos do veículo.
	 * @return Retorna lista de erros em formato DTC.
	 */
	private List<String> processErrorsType1(String strDatas) {
		String error_code;
		List<String> error_codes = new ArrayList<String>();
		String s;
		int cont;
		if (strDatas.contains(">")) {
			s = strDatas.replace("   >", "");
			if (s.length() > 17) {
				if ((s.contains("0: 43 ")) || (s.contains("0: 47 "))) {
					if (s.contains("0: 43 ")) {
						// Everything up to and including the mode byte (the first byte of frame 0),
						// the count byte, whatever it is, and the following space is skipped.
						s = s.substring(s.indexOf("0: 43 ") + 9); // 9 = "0: 43 04 ".length
					} else {
						s = s.substring(s.indexOf("0: 47 ") + 9); // 9 = "0: 47 04 ".length
					}
					// Each colon is removed together with the two characters before it and the one
					// after it, so multi-line frame labels disappear before the bytes are paired.
					while (s.contains(":")) {
						s = s.substring(0, s.indexOf(":") - 2)
								+ s.substring(s.indexOf(":") + 2);
					}

					String[] array = s.split(" ");
					cont = array.length;

					for (int c = 0; c < cont; c = c + 2) {
						if ((c + 1) < cont) {
							if ((array[c].length() == 2)
									&& (array[c + 1].length() == 2)) {
								if ((array[c].equals("00"))
										&& (array[c + 1].equals("00"))) {
									continue;
								}
								error_code = array[c] + array[c + 1];
								error_code = translateErrorCode(error_code);
								error_codes.add(error_code);
							}
						}

					}
				}
			}
		}
		return error_codes;
	}

	/**
	 * Processa os erros retornados pelo veículo conforme "Type2".
	 * @param strDatas - Dados obtidos do veículo.
	 * @return Retorna lista de erros em formato DTC.
	 */
	private List<String> processErrorsType2(String strDatas) {
		String error_code;
		List<String> error_codes = new ArrayList<String>();

		if (strDatas.contains(">")) {
			String s = strDatas.replace("03 43 ", "").replace("07 47 ", "")
					.replace("0343 ", "").replace("0747 ", "").replace("   >", "");
			String[] array = s.split(" ");
			int cont = array.length;
			// An odd token count means a leading count byte remains, so its two digits and the
			// space after it are dropped.
			if (cont % 2 == 1 && s.length() >= 4) {
				array = s.substring(3).split(" ");
				cont = array.length;
			}
			for (int c = 0; c < cont; c = c + 2) {
				if ((array[c].equals("43")) || (array[c].equals("47"))) {
				} else {
					if (c + 2 <= cont) {
						// A four-character token holding 43 is the echoed mode byte run together
						// with a data byte, so only the data byte is kept.
						if ((array[c].length() == 4)
								&& (array[c].contains("43"))) {
							array[c] = array[c].replace("43", "");
						}
						if ((array[c + 1].length() == 4)
								&& (array[c + 1].contains("43"))) {
							array[c + 1] = array[c + 1]
									.replace("43", "");
						}
						if ((array[c].length() == 2)
								&& (array[c + 1].length() == 2)) {

							// A "00 00" pair is padding, not a code.
							if ((array[c].equals("00"))
									&& (array[c + 1].equals("00"))) {
								continue;
							}
							error_code = array[c] + array[c + 1];
							error_code = translateErrorCode(error_code);
							error_codes.add(error_code);
						}
					}
				}

			}
		}
		return error_codes;
	}

	/** 
	 * Configura na inicialização do programa o Buffer que contém as mensgens recebidas do OBD.
	 */
	private void fillBuffer() {
		try {
			// Reads only what is already available, at most 1024 bytes per call, so one reply can
			// span several calls.
			if (instr.available() > 0) {
				byte[] buffer = new byte[1024];
				instr.read(buffer);
				strbuffer += byteArrayToString(buffer);
				readsCount += 1;
			}
		} catch (IOException ex) {
		}
	}

	/**
	 * Pads the binary form of a single hex digit to four bits, e.g. "5" gives "101", which becomes
	 * "0101". Only one digit fits: longer input exceeds four bits and the array size goes
	 * negative.
	 */
	static String hexToBin(String s) {
		String str = new BigInteger(s, 16).toString(2);
		char[] fill = new char[4 - str.length()];
		Arrays.fill(fill, '0');
		String zeroes = new String(fill);
		return zeroes + str;
	}

	/** 
	 * Traduz um valor hex para int. Utilizado para tradução dos dados da AT0.
	 * @param str - Valor a ser traduzido.
	 * @return Array de int com os bits disponíveis.
	 */
	private int[] stringToIntArray(String str) {
		// Turns the eight hex digits of the 0100 reply into 32 flags, most significant bit first.
		// For example, "BE1FA813" gives B=1011, so entries 0 to 3 are 1,0,1,1. Missing digits
		// leave their flags at 0.
		int[] array;

		array = new int[32];
		for (int cont = 0; cont < 8 && cont < str.length(); cont++) {
			String x = hexToBin((String) str.subSequence(cont, cont + 1));
			array[cont * 4] = Integer.parseInt(x.substring(0, 1));
			array[cont * 4 + 1] = Integer.parseInt(x.substring(1, 2));
			array[cont * 4 + 2] = Integer.parseInt(x.substring(2, 3));
			array[(cont * 4) + 3] = Integer.parseInt(x.substring(3, 4));
		}

		return array;
	}

	/** 
	 * Converte a array de dados recebidos do OBD para uma string. Utilizada com o buffer para obtenção dos valores
	 * para uma variável String.
	 * @param array - Array de bytes a ser convertido.
	 * @return String contendo os dados da array.
	 */
	private String byteArrayToString(byte[] array) {
		String ret = "";
		String strAsciiTab;
		for (int c = 0; c < array.length; c++) {
			// Bytes above 127 become chars U+FF80 to U+FFFF through sign extension. trim also
			// removes the zero bytes left at the end of the 1024-byte array.
			strAsciiTab = Character.toString((char) array[c]);
			ret = ret + strAsciiTab;
		}
		ret = ret.replace('\r', ' ');
		return ret.trim();
	}

}
