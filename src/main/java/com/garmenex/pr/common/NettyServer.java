package com.garmenex.pr.common;

import com.hazelcast.function.ConsumerEx;
import com.garmenex.logger.log4j.Logger;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;

import java.nio.charset.StandardCharsets;

/**
 * Line-based TCP text server. Each accepted connection is handed to onChannelActive once it is
 * active, and every line a client sends (without its line break) goes to onMessage. Strings
 * written to a channel are encoded as UTF-8.
 */
public class NettyServer {

	private static final int MAX_LINE_LENGTH = 1024 * 1024;
	private final int port;
	private final ConsumerEx<Channel> onChannelActive;
	private final ConsumerEx<Object> onMessage;
	private static final Logger _log = Logger.getLogger(NettyServer.class);

	@SuppressWarnings("unchecked")
	public NettyServer(int port, ConsumerEx<Channel> onChannelActive, ConsumerEx<?> onMessage) {
		this.port = port;
		this.onChannelActive = onChannelActive;
		this.onMessage = (ConsumerEx<Object>) onMessage;
	}

	/**
	 * Binds the port and returns; the server then runs on its own event loop threads. If the bind
	 * fails, the threads are released and the exception is thrown.
	 */
	public void start() throws Exception {
		EventLoopGroup bossGroup = new NioEventLoopGroup(1);
		EventLoopGroup workerGroup = new NioEventLoopGroup();
		try {
			ServerBootstrap bootstrap = new ServerBootstrap();
			bootstrap.group(bossGroup, workerGroup)
					.channel(NioServerSocketChannel.class)
					.childHandler(new ChannelInitializer<SocketChannel>() {
						@Override
						protected void initChannel(SocketChannel ch) {
							ch.pipeline()
									.addLast(new LineBasedFrameDecoder(MAX_LINE_LENGTH))
									.addLast(new StringDecoder(StandardCharsets.UTF_8))
									.addLast(new StringEncoder(StandardCharsets.UTF_8))
									.addLast(new SimpleChannelInboundHandler<String>() {
										@Override
										public void channelActive(ChannelHandlerContext ctx) throws Exception {
											onChannelActive.acceptEx(ctx.channel());
											super.channelActive(ctx);
										}

										@Override
										protected void channelRead0(ChannelHandlerContext ctx, String msg) throws Exception {
											onMessage.acceptEx(msg);
										}

										@Override
										public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
											_log.error("NettyServer -Message: Closing connection " + ctx.channel().remoteAddress() + " -Error: " + cause.getMessage());
											ctx.close();
										}
									});
						}
					});
			bootstrap.bind(port).sync();
			_log.info("NettyServer -Message: Listening on port " + port);
		} catch (Exception e) {
			bossGroup.shutdownGracefully();
			workerGroup.shutdownGracefully();
			throw e;
		}
	}
}
